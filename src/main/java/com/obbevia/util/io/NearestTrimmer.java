/*
 * Cuts an Evidence down to its nearest paths. When it has more than maxPaths, a copy of its paths
 * is sorted by dependency chain length, then file path depth, then the first dependency's
 * coordinate1. A new Evidence with the same identifying fields then keeps only the first maxPaths.
 * Evidence within the limit is returned as is.
 */
package com.obbevia.util.io;

import com.obbevia.api.data.evidence.Evidence;
import com.obbevia.api.data.evidence.EvidencePath;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NearestTrimmer {

    protected static String SEP = File.separator;

    /**
     * Compare paths based on upstream dependency count, then on source file path depth, then alphabetical by first dependency
     */
    private static class PathComparator implements Comparator<EvidencePath> {

        @Override
        public int compare(EvidencePath o1, EvidencePath o2) {
            String separatorRegex = SEP;
            // A backslash is a regex escape, so on Windows it is doubled before split uses it.
            if("\\".equals(SEP)) separatorRegex = "\\\\";
            int res = Integer.compare(o1.getDependencyPath().size(), o2.getDependencyPath().size());
            if (res != 0) {
                return res;
            }
            // A null file path on either side skips the depth step.
            if (o1.getFilePath() != null && o2.getFilePath() != null) {
                res = Integer.compare(o1.getFilePath().split(separatorRegex).length, o2.getFilePath().split(separatorRegex).length);
            }
            if (res != 0) {
                return res;
            }
            // Checking o1 alone suffices: the sizes were found equal above, so o2's list is
            // non-empty too.
            if (!o1.getDependencyPath().isEmpty()) {
                res = o1.getDependencyPath().get(0).getCoordinate1().compareTo(o2.getDependencyPath().get(0).getCoordinate1());
            }

            return res;
        }


    }

    private static final PathComparator COMPARATOR = new PathComparator();

    public Evidence trim(Evidence evidence, int maxPaths) {
        List<EvidencePath> paths = new ArrayList<>(evidence.getEvidencePaths());
        if (paths.isEmpty() || paths.size() <= maxPaths) {
            return evidence;
        } else {
            Evidence.Builder builder =
                new Evidence.Builder()
                    .withByteCodeHash(evidence.getBytecodeHash())
                    .withCoordinates(evidence.getCoordinates())
                    .withEvidenceId(evidence.getEvidenceId())
                    .withEvidenceType(evidence.getEvidenceType())
                    .withSha1(evidence.getSha1())
                    .withSha2(evidence.getSha2())
                    .withCommitHash(evidence.getCommitHash());
            // Example: dependency chains of lengths 2, 0 and 1 sort to 0, 1, 2, so the shortest
            // chains come first.
            Collections.sort(paths, COMPARATOR);
            builder.withEvidencePaths(paths.subList(0, Math.min(maxPaths, paths.size())));
            return builder.build();
        }

    }


}
