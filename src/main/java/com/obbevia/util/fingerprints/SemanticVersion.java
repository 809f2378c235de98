/*
 * The three parts of a major.minor.patch version; declaration order serves as the token index.
 */
package com.obbevia.util.fingerprints;

public enum SemanticVersion {

    MAJOR("Major"),
    MINOR("Minor"),
    PATCH("Patch");

    private final String type;

    SemanticVersion(String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }
}
