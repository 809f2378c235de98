/*
 * Checks how EvidenceUtils.evidenceFromLibraryGraphs flattens dependency graphs into Evidence.
 * Each library gets one entry, and every route to it becomes an EvidencePath holding the file, the
 * line and the coordinates passed through on the way. Tests build graphs with the TestGraphs
 * helpers and look entries up by artifact name. The assertions cover the choice of evidence type,
 * merging across scopes and duplicate jars, skipping nodes without coordinates, and the cap at
 * MAX_PATHS nearest paths.
 */
package com.obbevia.util.io;

import static com.obbevia.util.io.TestGraphs.JAR;
import static com.obbevia.util.io.TestGraphs.POM;
import static com.obbevia.util.io.TestGraphs.coordinates;
import static com.obbevia.util.io.TestGraphs.coords;
import static com.obbevia.util.io.TestGraphs.node;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.obbevia.api.data.evidence.Coordinates;
import com.obbevia.api.data.evidence.Evidence;
import com.obbevia.api.data.evidence.EvidencePath;
import com.obbevia.api.data.evidence.EvidenceType;
import com.srcclr.sdk.CoordinateType;
import com.srcclr.sdk.Coords;
import com.srcclr.sdk.LibraryGraph;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class EvidenceUtilsTest {

    /**
     * Entries are keyed by their second coordinate, or by the file of the first path when they
     * have no coordinates. The size check fails the test if two entries share a key.
     */
    private static Map<String, Evidence> byName(Collection<Evidence> evidence) {
        Map<String, Evidence> map = new HashMap<>();
        for (Evidence e : evidence) {
            map.put(e.getCoordinates() == null ? e.getEvidencePaths().get(0).getFilePath()
                    : e.getCoordinates().getCoordinate2(), e);
        }
        assertEquals(evidence.size(), map.size());
        return map;
    }

    /**
     * Fails the test unless the graphs yield exactly one Evidence, and returns that Evidence.
     */
    private static Evidence only(LibraryGraph... graphs) {
        Collection<Evidence> evidence = EvidenceUtils.evidenceFromLibraryGraphs(Arrays.asList(graphs));
        assertEquals(1, evidence.size());
        return evidence.iterator().next();
    }

    @Test
    void turnsDependencyGraphsIntoEvidence() {
        List<Evidence> evidence = new ArrayList<>(EvidenceUtils.evidenceFromLibraryGraphs(TestGraphs.projectGraphs()));
        Map<String, Evidence> byName = byName(evidence);

        Evidence a = byName.get("lib-a");
        assertEquals(EvidenceType.COORDINATES, a.getEvidenceType());
        assertEquals(coordinates("lib-a"), a.getCoordinates());
        assertEquals(Arrays.asList(new EvidencePath(POM, 10)), a.getEvidencePaths());
        assertEquals(Arrays.asList(
                new EvidencePath(POM, 10, Arrays.asList(coordinates("lib-a"))),
                new EvidencePath(POM, 20, Arrays.asList(coordinates("lib-b")))),
                byName.get("lib-c").getEvidencePaths());

        // The jar without coordinates is expected last. It becomes JAR evidence that carries the
        // graph's three hashes, and its path has no line.
        Evidence jar = evidence.get(evidence.size() - 1);
        assertEquals(new Evidence.Builder()
                .withEvidenceType(EvidenceType.JAR)
                .withEvidencePath(new EvidencePath(JAR, null))
                .withSha1("sha1-of-jar")
                .withSha2("sha2-of-jar")
                .withByteCodeHash("bytecode-of-jar")
                .build(), jar);
    }

    @Test
    void evidenceTypeFollowsTheCoordinates() {
        // The SO coordinate type gives SO evidence with sha2 taken over. The last Coords field is
        // set here, yet the commit hash stays null.
        LibraryGraph so = new LibraryGraph(new Coords(CoordinateType.SO, "libz", null, "1.2", null, "linux", "abc"),
                "/usr/lib/libz.so", null, "sha1", "sha2", null, Collections.<LibraryGraph>emptyList());
        Evidence soEvidence = only(node(null, null, so));
        assertEquals(EvidenceType.SO, soEvidence.getEvidenceType());
        assertEquals("sha2", soEvidence.getSha2());
        assertNull(soEvidence.getCommitHash());

        // For a Maven coordinate, setting the last Coords field turns the entry into COMMIT
        // evidence with that value as its commit hash.
        Coords commit = new Coords(CoordinateType.MAVEN, "com.example", "lib-git", "HEAD", null, null, "abcdef1");
        Evidence commitEvidence = only(node(null, null, node(commit, 5)));
        assertEquals(EvidenceType.COMMIT, commitEvidence.getEvidenceType());
        assertEquals("abcdef1", commitEvidence.getCommitHash());
    }

    @Test
    void scopeIsIgnoredAndEqualJarsCollapse() {
        Coords test = new Coords(CoordinateType.MAVEN, "com.example", "lib-a", "1.0", "test", null, null);
        // The same artifact under compile and test scope merges into one entry with both paths.
        // Passing the same jar graph twice also gives a single entry.
        Evidence merged = only(node(null, null, node(coords("lib-a"), 1), node(test, 2)));
        assertEquals(2, merged.getEvidencePaths().size());

        LibraryGraph jar = TestGraphs.projectGraphs().get(1);
        assertEquals(EvidenceType.JAR, only(jar, jar).getEvidenceType());
    }

    @Test
    void aNodeWithoutCoordinatesIsSkippedWithItsSubtree() {
        Evidence a = only(node(null, null, node(coords("lib-a"), 1), node(null, 2, node(coords("lib-b"), 3))));
        assertEquals("lib-a", a.getCoordinates().getCoordinate2());
    }

    @Test
    void keepsTheNearestFivePaths() {
        // This builds nine routes to "shared": i = 9 puts it directly under the root, and i = 8
        // down to 1 put it beneath group-i. The routes are added in descending order, so the input
        // order differs from the expected ranking.
        List<LibraryGraph> directs = new ArrayList<>();
        for (int i = 9; i >= 1; i--) {
            LibraryGraph shared = node(coords("shared"), i);
            // routes through group-1 .. group-8 are one dependency deep, the last is direct
            Coords group = new Coords(CoordinateType.MAVEN, "group-" + i, "lib-" + i, "1.0", null, null, null);
            directs.add(i == 9 ? shared : node(group, i, shared));
        }
        Evidence shared = byName(EvidenceUtils.evidenceFromLibraryGraphs(
                Collections.singletonList(node(null, null, directs.toArray(new LibraryGraph[0]))))).get("shared");

        // The expected list below has five entries, so this test relies on MAX_PATHS being five.
        assertEquals(EvidenceUtils.MAX_PATHS, shared.getEvidencePaths().size());
        List<String> firstDependencies = new ArrayList<>();
        for (EvidencePath path : shared.getEvidencePaths()) {
            List<Coordinates> dependencies = path.getDependencyPath();
            firstDependencies.add(dependencies.isEmpty() ? "direct" : dependencies.get(0).getCoordinate1());
        }
        // The direct path comes first. The one-deep routes follow in ascending order of their
        // first coordinate, not in the order they were added.
        assertEquals(Arrays.asList("direct", "group-1", "group-2", "group-3", "group-4"), firstDependencies);
    }
}
