/*
 * Tests VersionMatcher, which checks a version against comma-separated inclusive ranges, splits
 * each range at the dash between its low and high bounds, handles null or empty input, and
 * collects matched versions through a Context.
 */
package com.obbevia.util.fingerprints;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class VersionMatcherTest {

    private final VersionMatcher matcher = new VersionMatcher();

    @Test
    void matchesVersionsAgainstRanges() {
        assertTrue(matcher.matches("1.0-2.0", "1.5"));
        assertTrue(matcher.matches("1.0-2.0", "1.0"));
        assertTrue(matcher.matches("1.0-2.0", "2.0"));
        assertFalse(matcher.matches("1.0-2.0", "2.1"));
        assertFalse(matcher.matches("1.0-2.0", "0.9"));
        assertTrue(matcher.matches("1.0-2.0,3.0-4.0", "3.5"));
        assertFalse(matcher.matches("1.0-2.0,3.0-4.0", "2.5"));
    }

    @Test
    void splitsRangesAtTheRightDash() {
        assertRange("1.0", "2.0", "1.0-2.0");
        // The dash inside the pre-release label stays with the low bound, so "1.0-beta" is the low
        // and "2.0" the high.
        assertRange("1.0-beta", "2.0", "1.0-beta-2.0");
        assertRange("1", "2", "1-2");
        assertRange("10", "20", "10-20");
        // Without a dash, the low and high bounds are the same version.
        assertRange("1.5", "1.5", "1.5");
        assertTrue(matcher.matches("1.0-beta-2.0", "1.0-rc1"));
        assertFalse(matcher.matches("1.0-beta-2.0", "1.0-alpha"));
        assertTrue(matcher.matches("1-2", "1.5"));
        // "1.5.0" is expected to count as equal to "1.5".
        assertTrue(matcher.matches("1.5", "1.5.0"));
    }

    @Test
    void emptyRangeOrVersionMatchesAnything() {
        assertTrue(matcher.matches(null, "1.0"));
        assertTrue(matcher.matches("", "1.0"));
        assertTrue(matcher.matches("1.0-2.0", null));
        assertTrue(VersionMatcher.parse(null).isEmpty());
        // Unlike the instance method, a Context built from an empty string matches nothing.
        assertFalse(VersionMatcher.matcher("").matches("1.0"));
    }

    @Test
    void contextCollectsMatchedVersionsSorted() {
        VersionMatcher.Context context = VersionMatcher.matcher("1.0-2.0,3.0-4.0");
        assertTrue(context.matches("3.5"));
        assertTrue(context.matches("1.5"));
        // "1.5.0" matches but is not listed separately, so versions that compare equal are kept
        // once. The list comes out ascending even though 3.5 matched first.
        assertTrue(context.matches("1.5.0"));
        assertFalse(context.matches("5"));
        List<String> versions = new ArrayList<>();
        for (Version version : context.getVersions()) {
            versions.add(version.toString());
        }
        assertEquals(Arrays.asList("1.5", "3.5"), versions);
    }

    /**
     * Checks only the first range that parse returns.
     */
    private static void assertRange(String low, String high, String range) {
        VersionMatcher.Range parsed = VersionMatcher.parse(range).get(0);
        assertEquals(low, parsed.getLow());
        assertEquals(high, parsed.getHigh());
    }
}
