/*
 * Prints a text listing that groups libraries by each coordinate found on a dependency path, and
 * under each one lists the evidence coordinates reached through it. accept delegates to acceptEx.
 * acceptEx merges the per-evidence maps from getDependencyTreeFromEvidence into one TreeMap
 * ordered by CoordinateCompator. It then prints each key as a Direct line, followed by its values
 * as indented Transitive lines. Any exception while building or printing is logged and not
 * propagated.
 */
package com.obbevia.util.io.renderers;

import com.google.common.collect.Iterables;
import com.obbevia.api.data.evidence.Coordinates;
import com.obbevia.api.data.evidence.Evidence;
import com.obbevia.api.data.evidence.EvidencePath;

import java.io.PrintStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ListLibrariesRenderer implements Renderer {
    private static final Logger LOGGER = LoggerFactory.getLogger(ListLibrariesRenderer.class);

    private final PrintStream out;

    public ListLibrariesRenderer(final PrintStream out) {
        this(out, System.err);
    }

    public ListLibrariesRenderer(final PrintStream out,
            final PrintStream err) {
        this.out = out;
    }
    
    /**
     * Failures are logged with only the exception message and are not rethrown, so output may stop
     * partway; this includes a null evidence collection, which makes the Guava emptiness check
     * throw.
     */
    @Override
    public void accept(final ScanReport item) {
        try {
            acceptEx(item);
        } catch (Exception e) {
            LOGGER.error("Unable to display library list: {}", e.getMessage());
        }

    }

    private void acceptEx(final ScanReport item) throws Exception {
        CoordinateCompator compator = new CoordinateCompator();

        Map<Coordinates, Set<Coordinates>> topLevel = new TreeMap<>(compator);
        final Collection<Evidence> evidence = item.getEvidence();
        if (Iterables.isEmpty(evidence)) {
            out.println("Unable to display library list without collected scan evidence");
            return;
        }
        for (Evidence ev : evidence) {
            // merge, so dependents found through other evidence are kept
            for (Map.Entry<Coordinates, Set<Coordinates>> tree : getDependencyTreeFromEvidence(ev).entrySet()) {
                // Keys that appear in several evidence entries accumulate their values; e.g.
                // evidence C on path [A, B] and evidence D on path [A] give A -> {C, D} and B ->
                // {C}.
                Set<Coordinates> existing = topLevel.get(tree.getKey());
                if (existing == null) {
                    topLevel.put(tree.getKey(), tree.getValue());
                } else {
                    // The set being extended was created fresh inside an earlier per-evidence map
                    // that is not kept, so mutating it affects only topLevel.
                    existing.addAll(tree.getValue());
                }
            }
        }
        for (Map.Entry<Coordinates, Set<Coordinates>> entry : topLevel.entrySet()) {
            out.printf("Direct: %s%n", entry.getKey().toRawString());
            Set<Coordinates> dependents = entry.getValue();
            for (Coordinates dep : dependents) {
                out.printf("\tTransitive: %s%n", dep.toRawString());
            }
        }
        out.println();
    }

    /**
     * Maps each coordinate on any of the evidence's dependency paths to a set holding the
     * evidence's own coordinates. Empty paths are skipped, so evidence that only has empty paths
     * yields an empty map.
     */
    static Map<Coordinates, Set<Coordinates>> getDependencyTreeFromEvidence(
            final Evidence evidence) {
        CoordinateCompator compator = new CoordinateCompator();
        Map<Coordinates, Set<Coordinates>> results = new TreeMap<>(compator);

        List<EvidencePath> paths = evidence.getEvidencePaths();
        if (Iterables.isEmpty(paths)) {
            return results;
        }
        final Coordinates coord = evidence.getCoordinates();
        for (EvidencePath path : paths) {
            final List<Coordinates> deps = path.getDependencyPath();
            if (Iterables.isEmpty(deps)) {
                continue; // direct dependency, not shown
            }
            for (Coordinates dep : deps) {
                Set<Coordinates> children = results.get(dep);
                if (children == null) {
                    children = new TreeSet<Coordinates>(compator);
                    results.put(dep, children);
                }
                children.add(coord);
            }
        }
        return results;
    }
}
