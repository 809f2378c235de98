/*
 * Turns one or more strings into a fingerprint. Each string is lowercased and split on dots,
 * dashes, underscores, whitespace and colons, and the non-empty pieces are deduplicated, sorted
 * and joined with colons. Word order therefore does not matter: Foo-Bar and bar.foo both give
 * bar:foo.
 */
package com.obbevia.util.fingerprints;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.Sets;

import java.util.Set;
import java.util.SortedSet;
import java.util.regex.Pattern;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class TokenFingerprintResolver {
    
    private static final Pattern SEPARATORS = Pattern.compile("[\\.\\-_\\s:]");
    
    public String resolve(String token) {
        return format(split(token.toLowerCase()));
    }
    
    /**
     * All strings feed one sorted set, so a word repeated across inputs appears once.
     */
    public String resolve(ImmutableCollection<String> resource) {
        final SortedSet<String> tokens = Sets.newTreeSet();
        for (String tokenString : resource) {
            tokens.addAll(split(tokenString));
        }
        return format(tokens);
    }
    
    private Set<String> split(String tokenString) {
        final Set<String> set = Sets.newTreeSet();
        for (String token : SEPARATORS.split(tokenString.toLowerCase())) {
            if (!token.isEmpty()) {
                set.add(token.toLowerCase());
            }
        }
        return set;
    }
    
    private String format(Set<String> tokens) {
        StringBuilder sb = new StringBuilder();
        for (String token : tokens) {
            sb.append(token).append(":");
        }
        String str = sb.toString();
        // Drops the trailing colon; an empty set yields an empty string.
        return str.endsWith(":") ? str.substring(0, str.length() - 1) : str;
    }
}
