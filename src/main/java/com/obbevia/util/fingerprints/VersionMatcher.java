/*
 * Tests version strings against range expressions made of comma-separated low-high pairs. parse
 * splits the expression into Range objects, and versionMatch resolves both ends and the candidate
 * through VersionResolver, then checks low <= candidate <= high by Version ordering. A Context
 * parses the expression once and keeps every matched version sorted. The instance matches method
 * parses on each call and skips ranges that throw.
 */
package com.obbevia.util.fingerprints;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.concurrent.ThreadSafe;

@ThreadSafe
public final class VersionMatcher {

    public static class Context {

        /**
         * Ordered by Version.compareTo, so versions that compare equal are kept once.
         */
        private final SortedSet<Version> versions = new TreeSet<>();
        private final List<Range> ranges;

        private Context(final String versionString) {
            this.ranges = VersionMatcher.parse(versionString);
        }

        public boolean matches(final String version) {
            for (final Range range : this.ranges) {
                // Resolver exceptions propagate from here, unlike in matches(String, String).
                final VersionMatch versionMatch = VersionMatcher.versionMatch(range, version);
                if (versionMatch.match) {
                    // Only the first matching range is recorded, and the remaining ranges are
                    // skipped.
                    this.versions.add(versionMatch.version);
                    return true;
                }
            }
            return false;
        }

        public SortedSet<Version> getVersions() {
            return Collections.unmodifiableSortedSet(this.versions);
        }
    }

    public static class Range {

        private final String low;
        private final String high;

        public Range(final String low, final String high) {
            this.low = low;
            this.high = high;
        }

        @Override
        public String toString() {
            return "range [low=" + this.low + ", high=" + this.high + "]";
        }

        public String getLow() {
            return this.low;
        }

        public String getHigh() {
            return this.high;
        }
    }

    private static class VersionMatch {

        private final Version version;
        private final boolean match;

        private VersionMatch(final Version version, final boolean match) {
            this.version = version;
            this.match = match;
        }
    }

    private static final VersionResolver VERSION_RESOLVER = VersionResolver.getInstance();
    /**
     * A dash between digits splits numeric ranges such as 1.0-2.0 into 1.0 and 2.0.
     */
    private static final Pattern DIGIT_DASH_DIGIT = Pattern.compile("\\d-\\d");
    /**
     * Fallback for a low end ending in a letter: 1.0-beta-2.0 matches at the a of beta and splits
     * into 1.0-beta and 2.0.
     */
    private static final Pattern LETTER_DASH_NUMBER_DOT = Pattern.compile("[a-zA-Z]-\\d+\\.");

    /**
     * Each call builds a new Context with its own parsed ranges and its own set of matched
     * versions.
     */
    public static Context matcher(final String versionString) {
        return new Context(versionString);
    }

    // Splits comma-separated ranges into low and high ends at the separating dash.
    public static List<Range> parse(final String versionString) {
        final List<Range> ranges = new ArrayList<>();
        if (versionString == null || versionString.isEmpty()) {
            return ranges;
        } else {
            // Only the whole expression is trimmed, so a space after a comma stays in that range's
            // string.
            final String[] rangeStrings = versionString.trim().split(",");
            for (final String rangeString : rangeStrings) {
                // Matches begin one character before the dash, so the low end ends at start+1 and
                // the high end starts at start+2.
                int separatorIndex = 0;
                int lowEndFromIndex = 1;
                int highEndFromIndex = 2;
                final Matcher digitDashDigitMatcher = DIGIT_DASH_DIGIT.matcher(rangeString);
                if (digitDashDigitMatcher.find()) {
                    separatorIndex = digitDashDigitMatcher.start();
                    // An end of 3 means the match began at index 0, as in 1-5. Moving the index to
                    // the dash keeps it nonzero so it is not read as no separator, and shrinking
                    // the offsets still cuts 1 and 5.
                    if (digitDashDigitMatcher.end() == 3) {
                        separatorIndex++;
                        lowEndFromIndex--;
                        highEndFromIndex--;
                    }
                } else {
                    final Matcher letterDashNumberDotMatcher = LETTER_DASH_NUMBER_DOT.matcher(rangeString);
                    if (letterDashNumberDotMatcher.find()) {
                        separatorIndex = letterDashNumberDotMatcher.start();
                    }
                }
                // Without a separator the whole string becomes both ends, so only versions that
                // compare equal to it match.
                final Range range = new Range(
                        separatorIndex == 0 ?
                                rangeString :
                                rangeString.substring(0, separatorIndex + lowEndFromIndex),
                        separatorIndex == 0 ?
                                rangeString :
                                rangeString.substring(separatorIndex + highEndFromIndex));
                ranges.add(range);
            }
            return ranges;
        }
    }

    private static VersionMatch versionMatch(final Range range, final String version) {
        // Both ends are resolved again on every test, so each end of every range is re-resolved
        // per candidate.
        final Version lowVersion = VERSION_RESOLVER.resolve(range.low);
        final Version highVersion = VERSION_RESOLVER.resolve(range.high);
        final Version testVersion = VERSION_RESOLVER.resolve(version);
        // Both ends are inclusive.
        final boolean matches = lowVersion.compareTo(testVersion) <= 0 &&
                highVersion.compareTo(testVersion) >= 0;
        return new VersionMatch(testVersion, matches);
    }

    private static boolean match(final Range range, final String version) {
        return versionMatch(range, version).match;
    }

    /**
     * A null or empty range or version counts as a match. Exceptions from any range, including
     * resolver failures, are ignored and the next range is tried.
     */
    public boolean matches(final String versionRange, final String version) {
        if (versionRange == null || versionRange.isEmpty() || version == null || version.isEmpty()) {
            return true;
        }
        final List<Range> ranges = parse(versionRange);
        for (final Range range : ranges) {
            try {
                if (match(range, version)) {
                    return true;
                }
            } catch (Exception ignoreExceptions) {
            }
        }
        return false;
    }
}
