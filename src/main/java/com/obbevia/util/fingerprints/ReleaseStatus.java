/*
 * Release stages of a version, each with identifiers that Version searches for inside tokens,
 * case-insensitively; the release candidate stage also answers to RC.
 */
package com.obbevia.util.fingerprints;

import java.io.Serializable;

public enum ReleaseStatus implements Serializable {

    DEV("Dev"),
    SNAPSHOT("Snapshot"),
    ALPHA("Alpha"),
    BETA("Beta"),
    RELEASECANDIDATE("ReleaseCandidate", "RC"),
    RELEASE("Release");

    private final String[] identifiers;

    ReleaseStatus(String... identifiers) {
        this.identifiers = identifiers;
    }

    public String[] getIdentifiers() {
        return identifiers;
    }
}
