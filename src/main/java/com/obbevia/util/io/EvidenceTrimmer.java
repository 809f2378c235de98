/*
 * Applies NearestTrimmer with a fixed path limit to each Evidence in a collection, returning a new
 * list in the input's iteration order.
 */
package com.obbevia.util.io;

import com.obbevia.api.data.evidence.Evidence;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.concurrent.Immutable;

@Immutable
public class EvidenceTrimmer {

    private static final NearestTrimmer NEAREST = new NearestTrimmer();
    private final int maxPaths;

    public EvidenceTrimmer(int maxPaths) {
        this.maxPaths = maxPaths;
    }

    public Collection<Evidence> trim(Collection<Evidence> evidence) {
        // A limit below 1 disables trimming and returns the input collection itself rather than a
        // copy.
        if (maxPaths < 1) {
            return evidence;
        }
        List<Evidence> trimmed = new ArrayList<>(evidence.size());
        for (Evidence e : evidence) {
            trimmed.add(NEAREST.trim(e, maxPaths));
        }
        return trimmed;
    }

}
