/*
 * Checks that trimming keeps only the nearest evidence paths of an Evidence. Paths are ranked by
 * the length of their dependency list, then by how deep the file path is, then by the first
 * coordinate of the path. EvidenceTrimmer applies a limit to a whole collection, while
 * NearestTrimmer ranks and cuts the paths of a single Evidence. When the evidence is already
 * within the limit, or the limit is zero, the very same object is returned.
 */
package com.obbevia.util.io;

import static com.obbevia.util.io.TestGraphs.coordinates;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.obbevia.api.data.evidence.Coordinates;
import com.obbevia.api.data.evidence.Evidence;
import com.obbevia.api.data.evidence.EvidencePath;
import com.obbevia.api.data.evidence.EvidenceType;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class EvidenceTrimmerTest {

    private static final Coordinates A = coordinates("a");
    private static final Coordinates B = new Coordinates.Builder()
            .withCoordinates(new String[] {"org.b", "b"}).build();

    /**
     * The five paths are built so that each ranking key decides once. TWO_DEEP has two
     * dependencies. DEEP_FILE has one dependency but a deeper file. VIA_B and VIA_A differ only in
     * their coordinate. DIRECT has no dependencies at all.
     */
    private static final EvidencePath TWO_DEEP = new EvidencePath("pom.xml", 1, Arrays.asList(A, B));
    private static final EvidencePath DEEP_FILE = new EvidencePath("sub/module/pom.xml", 2, Arrays.asList(A));
    private static final EvidencePath VIA_B = new EvidencePath("pom.xml", 3, Arrays.asList(B));
    private static final EvidencePath VIA_A = new EvidencePath("pom.xml", 4, Arrays.asList(A));
    private static final EvidencePath DIRECT = new EvidencePath("sub/pom.xml", 5);

    private static Evidence evidence(EvidencePath... paths) {
        return new Evidence.Builder()
                .withEvidenceType(EvidenceType.COORDINATES)
                .withCoordinates(coordinates("c"))
                .withSha2("sha2")
                .withEvidenceId(7L)
                .withEvidencePaths(Arrays.asList(paths))
                .build();
    }

    @Test
    void trimsEvidenceToItsNearestPaths() {
        // With a limit of 3, DIRECT comes first because it has no dependencies, and VIA_A comes
        // before VIA_B because A's coordinates sort first. DEEP_FILE and TWO_DEEP are cut.
        Collection<Evidence> trimmed = new EvidenceTrimmer(3).trim(
                Collections.singletonList(evidence(TWO_DEEP, DEEP_FILE, VIA_B, VIA_A, DIRECT)));
        assertEquals(Collections.singletonList(evidence(DIRECT, VIA_A, VIA_B)), trimmed);
    }

    @Test
    void ranksByDependenciesThenFileDepthThenFirstCoordinate() {
        List<EvidencePath> ranked = new NearestTrimmer()
                .trim(evidence(TWO_DEEP, DEEP_FILE, VIA_B, VIA_A, DIRECT), 4).getEvidencePaths();
        // With a limit of 4, DEEP_FILE follows VIA_B: it has as many dependencies, but its file
        // path is deeper. TWO_DEEP is still the path that is dropped.
        assertEquals(Arrays.asList(DIRECT, VIA_A, VIA_B, DEEP_FILE), ranked);
    }

    @Test
    void evidenceWithinTheLimitOrALimitBelowOneIsKept() {
        Evidence small = evidence(VIA_A, DIRECT);
        // assertSame, not assertEquals: when there is nothing to cut, the input must come back as
        // the same instance rather than a copy.
        assertSame(small, new NearestTrimmer().trim(small, 2));
        List<Evidence> input = Collections.singletonList(evidence(TWO_DEEP, VIA_A, DIRECT));
        assertSame(input, new EvidenceTrimmer(0).trim(input));
    }
}
