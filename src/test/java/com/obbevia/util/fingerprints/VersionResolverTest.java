/*
 * Checks how VersionResolver turns raw version strings into Version values, and how those values
 * compare, hash and classify. Each test resolves strings through one shared resolver via the
 * helper v, then asserts on the normalized form (parts joined by colons), the ordering, equality,
 * the release status and the semantic difference. The assertions pin down several rules:
 * qualifiers sort below plain numbers, trailing zeros and release words are dropped, and an
 * eight-digit version that is a valid date compares by date.
 */
package com.obbevia.util.fingerprints;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableSet;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

class VersionResolverTest {

    private final VersionResolver resolver = VersionResolver.getInstance();

    private Version v(String version) {
        return resolver.resolve(version);
    }

    @Test
    void resolvesAndOrdersVersions() {
        // The leading letter, the release word and the trailing zero are all dropped, which leaves
        // the parts 1 and 2; getVersionString joins them with colons and toString joins them with
        // dots.
        Version normalized = v("V1.2.0-RELEASE");
        assertEquals(v("1.2"), normalized);
        assertEquals("1:2", normalized.getVersionString());
        assertEquals("1.2", normalized.toString());

        // The first three checks form a chain: beta below 1.0, 1.0 below 1.0.1, and 1.0.1 below
        // 1.1. The last check reads the chain from the other end.
        assertTrue(v("1.0.beta").compareTo(v("1.0")) < 0);
        assertTrue(v("1.0").compareTo(v("1.0.1")) < 0);
        assertTrue(v("1.0.1").compareTo(v("1.1")) < 0);
        assertTrue(v("1.1").compareTo(v("1.0.beta")) > 0);
    }

    @Test
    void dropsPrefixLettersReleaseWordsAndTrailingZeros() {
        assertEquals("1", v("1.0.FINAL").getVersionString());
        // Zeros are dropped only at the end of the numeric run before the qualifier, and RC1
        // splits into rc and 1; in 1.0.1 the zero is not trailing, so it stays.
        assertEquals("1:rc:1", v("1.0.0-RC1").getVersionString());
        assertEquals("1:0:1", v("1.0.1").getVersionString());
        assertEquals("2:3", v("v2.3.0").getVersionString());
    }

    @Test
    void qualifiersSortBelowNumbersAndByName() {
        assertTrue(v("1.0-alpha").compareTo(v("1.0-beta")) < 0);
        assertTrue(v("1.0-beta").compareTo(v("1.0-rc1")) < 0);
        assertTrue(v("1.0-rc1").compareTo(v("1.0")) < 0);
        // Parts compare as numbers, not text, so 10 is above 9 even though the string "10" sorts
        // before "9".
        assertTrue(v("1.10").compareTo(v("1.9")) > 0);
    }

    @Test
    void datesDecideTheOrder() {
        // These are two instants 100,000,000,000 ms apart with the same version string, so the
        // release date alone must decide the order.
        Date earlier = new Date(1_000_000_000_000L);
        Date later = new Date(1_100_000_000_000L);
        assertTrue(resolver.resolveWithReleaseDate("1.0", earlier)
                .compareTo(resolver.resolveWithReleaseDate("1.0", later)) < 0);
        // a version that is itself a date (yyyyMMdd) is compared by date with a release date
        Version dated = v("20010101");
        assertTrue(dated.compareTo(resolver.resolveWithReleaseDate("1.0", later)) < 0);
        assertTrue(v("20010102").compareTo(dated) > 0);
        // Equality looks at the date value, not the Date instance, so a copy with the same
        // milliseconds is equal.
        assertTrue(resolver.resolveWithReleaseDate("1.0", earlier)
                .equals(resolver.resolveWithReleaseDate("1.0", new Date(earlier.getTime()))));
    }

    @Test
    void aMonthOrDayOutOfRangeIsNoDate() {
        // A month of 13 keeps "20191315" from being read as a date, and the order still puts it
        // below "20200110".
        assertTrue(v("20191315").compareTo(v("20200110")) < 0);
        // These values are built directly from normalized strings rather than through the
        // resolver; a minor part of 13 must not be taken for a month, so the difference to 2.0.0
        // stays MAJOR.
        Version lower = Version.fromNormalizedString("1.13.0");
        Version higher = Version.fromNormalizedString("2.0.0");
        assertTrue(lower.compareTo(higher) < 0);
        assertEquals(SemanticVersion.MAJOR, higher.getSemanticVersionDifference(lower));
    }

    @Test
    void equalVersionsShareAHashCode() throws Exception {
        Date parsed = new SimpleDateFormat("yyyyMMdd").parse("20010101");
        // A date-like version and the same string resolved with its parsed date form a single set
        // element, so equals and hashCode agree on them. "1.0" and "1-0" also collapse into one,
        // so a dot and a dash separate parts alike.
        assertEquals(1, ImmutableSet.of(v("20010101"), resolver.resolveWithReleaseDate("20010101", parsed)).size());
        assertEquals(1, ImmutableSet.of(Version.fromNormalizedString("1.0"), Version.fromNormalizedString("1-0")).size());
    }

    @Test
    void releaseStatusComesFromTheLastQualifier() {
        // The status comes from the qualifier token: "RC1" gives RELEASECANDIDATE, "alpha"
        // followed by a number still gives ALPHA, and a version with no qualifier gives RELEASE.
        assertEquals(ReleaseStatus.RELEASECANDIDATE, v("1.0.0-RC1").getReleaseStatus());
        assertEquals(ReleaseStatus.SNAPSHOT, v("2.0-SNAPSHOT").getReleaseStatus());
        assertEquals(ReleaseStatus.ALPHA, v("1.0-alpha-1").getReleaseStatus());
        assertEquals(ReleaseStatus.BETA, v("3.1.beta").getReleaseStatus());
        assertEquals(ReleaseStatus.DEV, v("1.0-dev").getReleaseStatus());
        assertEquals(ReleaseStatus.RELEASE, v("1.2.3").getReleaseStatus());
        // the first token is looked at only when it is the only one
        assertEquals(ReleaseStatus.RELEASE, v("beta.1").getReleaseStatus());
    }

    @Test
    void semanticDifferenceNamesTheFirstDifferingPart() {
        assertEquals(SemanticVersion.MAJOR, v("2.0").getSemanticVersionDifference(v("1.0")));
        assertEquals(SemanticVersion.MINOR, v("1.3").getSemanticVersionDifference(v("1.2")));
        assertEquals(SemanticVersion.PATCH, v("1.2.4").getSemanticVersionDifference(v("1.2.3")));
        // The result is null when no part differs, as with "1" against "1.0", which normalize
        // alike. It is also null when one side starts with a qualifier or is a date.
        assertNull(v("1").getSemanticVersionDifference(v("1.0")));
        assertNull(v("beta.1").getSemanticVersionDifference(v("1.0")));
        assertNull(v("20010101").getSemanticVersionDifference(v("1.0")));
    }
}
