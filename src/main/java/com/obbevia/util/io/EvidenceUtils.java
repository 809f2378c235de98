/*
 * Converts SDK library graphs into Evidence records. Every node reached below each graph's direct
 * dependencies is merged by its coordinates, so one Evidence gathers a path for each place the
 * same library appears, with the chain of ancestor coordinates leading to it. Top-level graphs
 * without coordinates whose filename ends in .jar become JAR evidence carrying their hashes.
 * Coordinate evidence is listed before jar evidence, and the combined list is cut to at most
 * MAX_PATHS paths per Evidence.
 */
package com.obbevia.util.io;

import com.google.common.collect.ImmutableList;
import com.obbevia.api.data.evidence.Coordinates;
import com.obbevia.api.data.evidence.Evidence;
import com.obbevia.api.data.evidence.EvidencePath;
import com.obbevia.api.data.evidence.EvidenceType;
import com.srcclr.sdk.CoordinateType;
import com.srcclr.sdk.Coords;
import com.srcclr.sdk.LibraryGraph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EvidenceUtils {

    /**
     * Gives Coords value equality over type, both coordinate parts, version, platform and commit
     * hash; scope is left out, so the same library seen in two scopes merges into one entry that
     * keeps the first-seen scope.
     */
    private static class CustomCoord {
        private final Coords coords;

        CustomCoord(Coords coords) {
            this.coords = coords;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof CustomCoord)) {
                return false;
            }
            final CustomCoord that = (CustomCoord) o;
            return Objects.equals(coords.getCoordinateType(), that.coords.getCoordinateType())
                && Objects.equals(coords.getCoordinate1(), that.coords.getCoordinate1())
                && Objects.equals(coords.getCoordinate2(), that.coords.getCoordinate2())
                && Objects.equals(coords.getVersion(), that.coords.getVersion())
                && Objects.equals(coords.getPlatform(), that.coords.getPlatform())
                && Objects.equals(coords.getCommitHash(), that.coords.getCommitHash());
        }

        @Override
        public int hashCode() {
            return Objects.hash(coords.getCoordinateType(), coords.getCoordinate1(), coords.getCoordinate2(),
                coords.getVersion(), coords.getPlatform(), coords.getCommitHash());
        }

        @Override
        public String toString() {
            return "CustomCoord{" +
                "coords=" + coords +
                '}';
        }
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(EvidenceUtils.class);

    public static final int MAX_PATHS = 5;

    private static final EvidenceTrimmer TRIMMER
        = new EvidenceTrimmer(MAX_PATHS);

    @Nonnull
    public static Collection<Evidence> evidenceFromLibraryGraphs(@Nonnull Collection<LibraryGraph> libraryGraphs) {
        final Map<CustomCoord, Evidence.Builder> evidenceMap = new HashMap<>();
        // Insertion-ordered set, so jar evidence keeps graph order and entries equal under
        // Evidence.equals appear once.
        final Set<Evidence> jarEvidence = new LinkedHashSet<>();
        for (final LibraryGraph graph : libraryGraphs) {
            // The root graph itself yields no coordinate evidence; only its directs start the
            // walk, each with an empty ancestor path.
            for (final LibraryGraph direct : graph.getDirects()) {
                buildEvidence(evidenceMap, direct, Collections.<Coordinates>emptyList());
            }
            if (graph.getCoords() == null && graph.getFilename() != null && graph.getFilename().endsWith(".jar")) {
                jarEvidence.add(
                        new Evidence.Builder()
                                .withEvidenceType(EvidenceType.JAR)
                                .withEvidencePath(new EvidencePath(graph.getFilename(), null))
                                .withByteCodeHash(graph.getBytecodeHash())
                                .withSha1(graph.getSha1())
                                .withSha2(graph.getSha2())
                                .build());
            }
        }
        ImmutableList.Builder<Evidence> builder = new ImmutableList.Builder<>();
        // HashMap iteration gives no fixed order for the coordinate evidence.
        for (Evidence.Builder eb : evidenceMap.values()) {
            builder.add(eb.build());
        }
        builder.addAll(jarEvidence);
        return TRIMMER.trim(builder.build());
    }

    /**
     * Depth-first walk: on first sight of a coordinate it creates and stores a builder, then on
     * every visit appends a path made of the file, line and ancestors. For a root with direct A
     * whose direct is B, A is recorded with an empty path and B with [A].
     */
    private static void buildEvidence(Map<CustomCoord, Evidence.Builder> map, LibraryGraph graph, List<Coordinates> coordPath) {
        final Coords coords = graph.getCoords();
        // A node without coordinates is skipped with its whole subtree, since its children are
        // never visited.
        if (coords == null) {
            LOGGER.warn("Found null coordinates for a LibraryGraph!");
            return;
        }
        final CustomCoord customCoord = new CustomCoord(coords);
        Evidence.Builder builder = map.get(customCoord);

        if (builder == null) {
            builder = new Evidence.Builder()
                .withCoordinates(apiCoordinatesFromSDKCoords(graph.getCoords()));
            // SO type wins over a commit hash, which wins over plain coordinates; this is decided
            // only when the builder is first created.
            if(coords.getCoordinateType() == CoordinateType.SO) {
                builder.withEvidenceType(EvidenceType.SO);
                builder.withSha2(graph.getSha2());
            } else if (graph.getCoords().getCommitHash() != null) {
                builder.withCommitHash(graph.getCoords().getCommitHash());
                builder.withEvidenceType(EvidenceType.COMMIT);
            } else {
                builder.withEvidenceType(EvidenceType.COORDINATES);
            }
            map.put(customCoord, builder);
        }

        final EvidencePath evidencePath = new EvidencePath(graph.getFilename(), graph.getLineNumber(), coordPath);
        builder.withEvidencePath(evidencePath);

        for (final LibraryGraph direct : graph.getDirects()) {
            // Each child gets its own copy of the path, so siblings do not see each other's
            // entries.
            final List<Coordinates> path = new ArrayList<>(coordPath);
            path.add(apiCoordinatesFromSDKCoords(graph.getCoords()));

            buildEvidence(map, direct, path);
        }
    }

    private static Coordinates apiCoordinatesFromSDKCoords(Coords coords) {
        // valueOf needs the API enum to have a constant of the same name and throws
        // IllegalArgumentException otherwise.
        return new Coordinates.Builder()
            .withCoordinateType(com.obbevia.api.data.evidence.CoordinateType.valueOf(coords.getCoordinateType().name()))
            .withCoordinates(new String[]{coords.getCoordinate1(), coords.getCoordinate2()})
            .withScope(coords.getScope())
            .withVersion(coords.getVersion())
            .build();
    }


    private EvidenceUtils() {
    }
}
