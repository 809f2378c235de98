package com.obbevia.util.fingerprints;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Version is an immutable object that holds a version string broken down into a comparable format.<br>
 * Once a version is created it can be compared and sorted with other version objects for easy comparison of tokens.<br>
 * Version contains a sorting strategy:<br>
 * <ul>
 *     <li>If two version objects have dates the later date version is higher.</li>
 *     <li>Versions are principally sorted by their tokens:</li>
 *     <ul>
 *         <li>Numeric tokens sort left to right. 1.5 less than 1.6 less than 1.7.</li>
 *         <li>After token comparison if one runs out then the one with tokens remaining is higher,
 *         unless its next token is a string token.</li>
 *     </ul>
 *     <li>String tokens sort below numeric tokens.</li>
 *     <ul>
 *         <li>String tokens sort by left to right character comparison. alpha < beta < rc < release.</li>
 *     </ul>
 * </ul>
 */
@Immutable
public final class Version implements Comparable<Version> {

    /**
     * A token is a run of letters, digits or underscores; other characters only separate tokens.
     * "1.0.0-RC1" gives 1, 0, 0, RC1, while "1_2" stays one token.
     */
    private static final Pattern PATTERN = Pattern.compile("(\\w+)");
    /**
     * RELEASE is left out because it is the fallback. The set keeps this order, so when a token
     * contains several identifiers the earlier status wins.
     */
    private static final ImmutableSet<ReleaseStatus> RELEASE_IDENTIFIERS = ImmutableSet.of(ReleaseStatus.DEV,
            ReleaseStatus.SNAPSHOT, ReleaseStatus.ALPHA, ReleaseStatus.BETA, ReleaseStatus.RELEASECANDIDATE);
    private final String versionString;
    private final List<Token> tokens;
    private final Date parsedDate;
    private final Date releaseDate;
    private final ReleaseStatus releaseStatus;
    private final boolean semanticVersioned;

    /**
     * Quick token implementation to split numbers from letters.
     */
    @VisibleForTesting
    static class Token implements Comparable<Token> {
        /**
         * A digit run that does not fit in an int, such as one above 2147483647, is not parseable
         * and ranks as a string.
         */
        private final String value;
        private final int parsedValue;
        private final boolean parseable;

        Token(final String value) {
            this.value = value;
            int tryParseValue = 0;
            boolean successfullyParsed = false;
            try {
                tryParseValue = Integer.parseInt(value);
                successfullyParsed = true;
            } catch (NumberFormatException ignored) {
            }
            this.parsedValue = tryParseValue;
            this.parseable = successfullyParsed;
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            final Token token = (Token) o;
            return parsedValue == token.parsedValue &&
                    parseable == token.parseable &&
                    Objects.equals(value, token.value);
        }

        @Override
        public int hashCode() {
            return Objects.hash(value, parsedValue, parseable);
        }

        /**
         * Numbers compare numerically and strings by String.compareTo, so case counts ("RC" sorts
         * before "alpha"). A string ranks below any number. "01" and "1" compare as equal, yet
         * equals is false because it also checks the raw value.
         */
        @Override
        public int compareTo(@Nonnull final Token o) {
            if (parseable && o.parseable) {
                return NumberUtils.compare(parsedValue, o.parsedValue);
            }
            if (!parseable && !o.parseable) {
                return value.compareTo(o.value);
            }
            if (!parseable) {
                return -1;
            }
            return 1;
        }

        /**
         * @return true if token is a String.
         */
        boolean isQualifier() {
            return !parseable;
        }

        @VisibleForTesting
        String getValue() {
            return value;
        }
    }

    /**
     * Constructs a version using a normalized version string.
     */
    static Version fromNormalizedString(final String normalizedString) {
        return fromNormalizedString(normalizedString, null);
    }

    /**
     * Constructs a version using a normalized version string and a date for the version.
     */
    static Version fromNormalizedString(final String normalizedString, Date releaseDate) {
        // Input with no word characters, such as "" or "..", yields no tokens, and the constructor
        // then throws IllegalArgumentException.
        final Matcher m = PATTERN.matcher(normalizedString);
        ImmutableList.Builder<String> builder = new ImmutableList.Builder<String>();

        while (m.find()) {
            builder.add(m.group());
        }
        ImmutableList<String> tokens = builder.build();
        return new Version(normalizedString, tokens, releaseDate);
    }

    private Version(final String versionString, final ImmutableList<String> stringTokens, Date releaseDate) {
        // At least one token is required because calculateReleaseStatus starts from the last
        // index.
        if (stringTokens.isEmpty()) {
            throw new IllegalArgumentException(
                    "Could not parse version string " + versionString + ". Please verify the format."
            );
        }
        this.versionString = versionString;
        final List<Token> temp = new ArrayList<>(stringTokens.size());

        for (String token : stringTokens) {
            temp.add(new Token(token));
        }

        this.tokens = Collections.unmodifiableList(temp);
        this.releaseDate = releaseDate;
        // Parsing may stop before the end of the string, so a three-part numeric version such as
        // 1.2.3 also matches yyyy.M.d and gets a date. It is strict, so 1.13.0 gets none.
        this.parsedDate = attemptToParseDateString(versionString);
        // tokens must be assigned before this call and parsedDate before the next one, since these
        // methods read those fields.
        this.releaseStatus = calculateReleaseStatus(stringTokens.size() - 1);
        this.semanticVersioned = checkForSemanticVersioning();

    }

    /**
     * @param v2 the version to compare to this
     * @return the type of SemanticVersion difference. Returns null if both not semantically versioned or not different.
     *         Also returns null if the first token can't be parsed as an integer.
     */
    @Nullable
    @VisibleForTesting
    public SemanticVersion getSemanticVersionDifference(Version v2) {
        // Only the first three tokens are compared, as integers. A missing token counts as 0, and
        // so does a non-numeric token after the first. Example: "1.3" against "1.2" gives MINOR,
        // while "1" against "1.0" gives null.
        if (semanticVersioned && v2.semanticVersioned) {
            for (int i = 0; i < SemanticVersion.values().length; i++) {
                int thisInteger = 0;
                int v2Integer = 0;
                if (this.tokens.size() > i) {
                    Token token = this.tokens.get(i);
                    if (!token.parseable && i == 0) {
                        return null;
                    } else {
                        thisInteger = token.parsedValue;
                    }
                }
                if (v2.tokens.size() > i) {
                    Token token = v2.tokens.get(i);
                    if (!token.parseable && i == 0) {
                        return null;
                    } else {
                        v2Integer = token.parsedValue;
                    }
                }
                if (thisInteger != v2Integer) {
                    return SemanticVersion.values()[i];
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Compares two versions as equal if the release dates are equal first.
     * If there is not a release date we then fall back to the parsed date from the string.
     *
     * Any further comparison is a comparison of the tokens.
     */
    @Override
    public boolean equals(final Object o) {
        // The resolved date is the release date, or else the date parsed from the string. After
        // that only tokens count, not the raw string, so "1.0" equals "1-0".
        if (this == o) return true;

        if (!(o instanceof Version)) return false;

        final Version version = (Version) o;
        final Date thisResolvedDate = ObjectUtils.firstNonNull(releaseDate, parsedDate);
        final Date oResolvedDate = ObjectUtils.firstNonNull(version.releaseDate, version.parsedDate);

        if (!Objects.equals(thisResolvedDate, oResolvedDate)) {
            return false;
        }
        return Objects.equals(this.tokens, version.tokens);
    }

    @Override
    public int hashCode() {
        // Built from what equals compares, so equal versions share a hash code.
        return Objects.hash(ObjectUtils.firstNonNull(releaseDate, parsedDate), tokens);
    }

    /**
     * Compare using configured sorting strategies.<br>
     * <ul>
     *     <li>If two version objects have dates the later date version is higher.</li>
     *     <li>Versions are principally sorted by their tokens:</li>
     *     <ul>
     *         <li>Numeric tokens sort left to right. 1.5 less than 1.6 less than 1.7.</li>
     *         <li>After token comparison if one runs out then the one with tokens remaining is higher,
     *         unless its next token is a string token.</li>
     *     </ul>
     *     <li>String tokens sort below numeric tokens.</li>
     *     <ul>
     *         <li>String tokens sort by left to right character comparison. alpha < beta < rc < release.</li>
     *     </ul>
     * </ul>
     */
    @Override
    public int compareTo(@Nonnull final Version o) {
        // This step runs only when one side parsed a date from its string. compareByDate gives 0
        // unless both sides resolve a date.
        if (this.parsedDate != null || o.parsedDate != null) {
            final int result = compareByDate(o);
            if (result != 0) {
                return result;
            }
        }

        // Identical strings leave only the release dates to tell them apart, so the one with the
        // earlier release date sorts lower.
        if (this.versionString.equals(o.versionString)) {
            return compareByDate(o);
        }

        final int thisTokensSize = this.tokens.size();
        final int oTokensSize = o.tokens.size();

        final int comparisonCount = Math.min(thisTokensSize, oTokensSize);
        for (int i = 0; i < comparisonCount; i++) {
            final int value = this.tokens.get(i).compareTo(o.tokens.get(i));
            if (value != 0) {
                return value;
            }
        }

        // A trailing string token ranks below the shorter version, so 1.0.beta sorts before 1.0.
        if (thisTokensSize > comparisonCount) {
            final Token token = this.tokens.get(comparisonCount);
            if (token.isQualifier()) {
                return -1;
            }
        }

        if (oTokensSize > comparisonCount) {
            final Token token = o.tokens.get(comparisonCount);
            if (token.isQualifier()) {
                return 1;
            }
        }

        // Otherwise the longer version is higher, so 1.0 sorts before 1.0.0.
        return thisTokensSize - oTokensSize;
    }

    /**
     * Default string output for this format is <br>
     * token0.token1 ... .tokenN <br>
     * 
     * @return build string
     */
    @Override
    public String toString() {
        // Tokens are joined with dots, so "1.0-beta" prints as "1.0.beta" rather than as the
        // stored string.
        StringBuilder sb = new StringBuilder();
        for (int x = 0; x < tokens.size(); x++) {
            if (x != 0) {
                sb.append(".");
            }
            sb.append(tokens.get(x).value);
        }
        return sb.toString();
    }

    /**
     * @param o the version to compare by date to this version
     * @return the value 0 if either resolved date is null.<br>
     *     Non-nulls compare the date and return non-zero if not equal else return zero if they are equal.
     */
    private int compareByDate(@Nonnull final Version o) {
        final Date thisResolvedDate = ObjectUtils.firstNonNull(releaseDate, parsedDate);
        final Date oResolvedDate = ObjectUtils.firstNonNull(o.releaseDate, o.parsedDate);

        if (thisResolvedDate == null || oResolvedDate == null) {
            return 0;
        }

        return thisResolvedDate.compareTo(oResolvedDate);
    }

    /**
     * Attempts to parse a string into a date object that can be compared.
     * @param dateString
     * @return a date if the string was parseable or null if not.
     */
    private Date attemptToParseDateString(final String dateString) {
        // A new formatter for each attempt avoids sharing a SimpleDateFormat, which is not
        // thread-safe. yyyyMMdd is tried first.
        final String[] tryFormats = {
                "yyyyMMdd",
                "yyyy.M.d"
        };

        for (final String tryFormat : tryFormats) {
            try {
                final SimpleDateFormat format = new SimpleDateFormat(tryFormat);
                format.setLenient(false);
                return format.parse(dateString);
            } catch (ParseException ignore) {
                //It was unparseable in the format.
            }
        }
        return null;
    }


    /**
     *  Finds the release status from the tokens, counting down to the 2nd place.
     *  The parameter checkToken took in the place being checked, starts at the end of the tokens.
     *  The parameter is then checked for containing a set of elements.
     *  Once there is a match from the token to RELEASE_IDENTIFIERS enum parameter, the release status is returned.
     *  If there is no match on the last token, it will again
     *  recursively find a match by checking the token before with calculateReleaseStatus.
     *  If it gets to an index of 1 and still no matches, it returns release status.
     *
     * @param checkToken Index place of token in a list.
     *
     * @return The desired ReleaseStatus value.
     */
    private ReleaseStatus calculateReleaseStatus(final int checkToken) {
        // The first call inspects the last token, and recursion stops at index 1, so token 0 is
        // inspected only when it is the only token. Matching is by substring on upper-cased text:
        // "1.0.0-RC1" ends in RC1 and gives RELEASECANDIDATE, while "beta.1" gives RELEASE.
        if (checkToken < 0 || checkToken > this.tokens.size() - 1) {
            throw new IndexOutOfBoundsException("Check token outside of token size.");
        } else {
            final String lastString = this.tokens.get(checkToken).value.toUpperCase();
            for (final ReleaseStatus releaseStatus : RELEASE_IDENTIFIERS) {
                for (final String s : releaseStatus.getIdentifiers()) {
                    if (lastString.contains(s.toUpperCase())) {
                        return releaseStatus;
                    }
                }
            }
            if (checkToken > 1) {
                return this.calculateReleaseStatus(checkToken - 1);
            }
            return ReleaseStatus.RELEASE;
        }
    }

    /**
     *
     * @return True if the version has no parsed date.
     */
    private boolean checkForSemanticVersioning() {
        // A version whose string parses as a date is never treated as semantic, so
        // getSemanticVersionDifference returns null for it.
        return this.parsedDate == null;
    }

    public String getVersionString() {
        return versionString;
    }

    /**
     * The list is unmodifiable.
     */
    public List<Token> getTokens() {
        return tokens;
    }

    public ReleaseStatus getReleaseStatus() { return releaseStatus; }

    public boolean isSemanticVersioned() {
        return semanticVersioned;
    }
}
