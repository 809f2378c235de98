/*
 * Turns free-form version strings into Version objects, memoizing results in a bounded cache on
 * one shared instance. On a miss the string is upper-cased and loses a letter prefix glued to the
 * first number. It is then split on separators and letter/digit boundaries, cleared of RELEASE and
 * FINAL tokens and trailing zeros, and rejoined with colons in lower case. That text and the
 * optional release date are passed to Version.fromNormalizedString.
 */
package com.obbevia.util.fingerprints;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

import org.apache.commons.lang3.StringUtils;

/**
 * Resolves Version strings to a Version object that can be used to compare one version to another.
 */
@ThreadSafe
public final class VersionResolver {

    private static final VersionResolver instance = new VersionResolver();

    private static final Pattern SEPARATORS = Pattern.compile("[:.\\-_]");
    /**
     * Zero-width split at each switch between digit and non-digit, so "RC1" yields "RC" and "1"
     * without dropping characters.
     */
    private static final Pattern ALPHABET_DIGIT_SPLIT = Pattern.compile("(?<=\\D)(?=\\d)|(?<=\\d)(?=\\D)");

    /**
     * Matches letters directly before a digit at the very start, such as "V" in "V1.2"; a prefix
     * followed by a separator, as in "V-1", is left alone.
     */
    private static final Pattern STARTS_WITH_CHARACTERS_THEN_DIGIT = Pattern.compile("^[A-Z]+([0-9]+)");
    private static final ImmutableSet<String> BLACKLISTED_TOKENS = ImmutableSet.of("RELEASE", "FINAL");

    /**
     * At most 1000 entries; a miss runs the loader, so equal keys share one Version while it stays
     * cached.
     */
    private final LoadingCache<CacheKey, Version> cache = CacheBuilder.newBuilder()
            .maximumSize(1000)
            .build(new CacheLoader<CacheKey, Version>() {
                @Override
                public Version load(@Nonnull CacheKey key) throws Exception {
                    String normalized = normalize(key.versionString);

                    return Version.fromNormalizedString(normalized, key.releaseDate);
                }
            });

    /**
     * Equality covers both fields, with a null date allowed, so one string resolved with two dates
     * is cached twice.
     */
    private static class CacheKey {
        private final String versionString;
        private final Date releaseDate;

        private CacheKey(String versionString, @Nullable Date releaseDate) {
            this.versionString = versionString;
            this.releaseDate = releaseDate;
        }


        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            CacheKey cacheKey = (CacheKey) o;
            return Objects.equals(versionString, cacheKey.versionString) &&
                    Objects.equals(releaseDate, cacheKey.releaseDate);
        }

        @Override
        public int hashCode() {
            return Objects.hash(versionString, releaseDate);
        }
    }

    public static VersionResolver getInstance() {
        return instance;
    }

    private VersionResolver() {
        // Singleton class
    }

    public Version resolve(String versionString) {
        return resolveWithReleaseDate(versionString, null);
    }

    public Version resolveWithReleaseDate(String versionString, @Nullable Date releaseDate) {
        CacheKey key = new CacheKey(versionString, releaseDate);
        return cache.getUnchecked(key);
    }

    /**
     * Example: "v1.2.0-RELEASE" upper-cases to "V1.2.0-RELEASE", loses the "V" prefix, splits into
     * 1, 2, 0, RELEASE, drops RELEASE, trims the trailing 0 and is returned as "1:2".
     */
    private static String normalize(String version) {
        List<String> separatorTokenList = new ArrayList<>();
        List<String> tokens = new ArrayList<>();
        String upperCasedVersion = version.toUpperCase();

        // remove leading characters
        Matcher matcher = STARTS_WITH_CHARACTERS_THEN_DIGIT.matcher(upperCasedVersion);
        if (matcher.find()) {
            upperCasedVersion = matcher.replaceFirst("$1");
        }

        for (String token : SEPARATORS.split(upperCasedVersion)) {
            if (!token.isEmpty()) {
                separatorTokenList.add(token);
            }
        }

        for (String separatorToken : separatorTokenList) {
            for (String token : ALPHABET_DIGIT_SPLIT.split(separatorToken)) {
                if (!token.isEmpty()) {
                    tokens.add(token);
                }
            }
        }
        List<String> noBlacklistTokens = removeBlacklistFromTokens(tokens);

        tokens = filterTrailing(noBlacklistTokens, noBlacklistTokens.size() - 1);

        return fromTokens(tokens);
    }

    /**
     * Walks right to left from index, deleting tokens that parse to zero; it stops at a nonzero
     * number unless an all-letter token lies before it, and steps past non-numbers. Index 0 is
     * never examined, so the first token always survives. Example: 1, 0, BETA, 0 loses both zeros
     * and becomes 1, BETA.
     */
    private static List<String> filterTrailing(List<String> tokens, int index) {
        if (tokens.isEmpty() || index == 0) {
            return tokens;
        }
        try {
            int lastNumber = Integer.parseInt(tokens.get(index));
            if (lastNumber == 0) {
                tokens.remove(index);
                return filterTrailing(tokens, index - 1);
            }
            if (!tokenContainString(tokens.subList(0, index))) {
                return tokens;
            }
            return filterTrailing(tokens, index - 1);
        } catch (NumberFormatException ex) {
            index--;
            return filterTrailing(tokens, index);
        }
    }

    private static List<String> removeBlacklistFromTokens(List<String> tokens) {
        List<String> filtered = new ArrayList<>(tokens.size());

        for (String token : tokens) {

            if (!BLACKLISTED_TOKENS.contains(token.toUpperCase())) {
                filtered.add(token);
            }
        }
        return filtered;
    }

    private static boolean tokenContainString(List<String> tokens) {
        for (String token : tokens) {
            // isAlpha accepts only non-empty all-letter tokens, so digit runs and symbol tokens
            // such as "+" do not count.
            if (StringUtils.isAlpha(token)) {
                return true;
            }
        }
        return false;
    }

    private static String fromTokens(Collection<String> tokens) {
        final StringBuilder sb = new StringBuilder();
        for (String token : tokens) {
            sb.append(":").append(token);
        }
        // Each token gets a leading colon and the first colon is then stripped, yielding a
        // lower-cased colon-joined string.
        return sb.toString().replaceFirst(":", "").toLowerCase();
    }
}
