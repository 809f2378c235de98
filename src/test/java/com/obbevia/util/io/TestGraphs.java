package com.obbevia.util.io;

import com.obbevia.api.data.evidence.CoordinateType;
import com.obbevia.api.data.evidence.Coordinates;
import com.srcclr.sdk.Coords;
import com.srcclr.sdk.LibraryGraph;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The dependency graphs of a small Maven project, as a collector hands them over: the project
 * declares lib-a (pom.xml line 10) and lib-b (line 20); both pull in lib-c. Beside it lies a jar
 * without coordinates.
 */
public final class TestGraphs {

    public static final String POM = "pom.xml";
    public static final String JAR = "lib/vendor.jar";

    private TestGraphs() {
    }

    public static Coords coords(String artifact) {
        return new Coords(com.srcclr.sdk.CoordinateType.MAVEN, "com.example", artifact, "1.0", "compile", null, null);
    }

    /**
     * The API form of {@link #coords(String)}.
     */
    public static Coordinates coordinates(String artifact) {
        return new Coordinates.Builder()
                .withCoordinateType(CoordinateType.MAVEN)
                .withCoordinates(new String[] {"com.example", artifact})
                .withScope("compile")
                .withVersion("1.0")
                .build();
    }

    public static LibraryGraph node(Coords coords, Integer line, LibraryGraph... directs) {
        return new LibraryGraph(coords, POM, line, null, null, null, Arrays.asList(directs));
    }

    public static List<LibraryGraph> projectGraphs() {
        LibraryGraph project = node(coords("app"), null,
                node(coords("lib-a"), 10, node(coords("lib-c"), 10)),
                node(coords("lib-b"), 20, node(coords("lib-c"), 20)));
        LibraryGraph jar = new LibraryGraph(null, JAR, null, "sha1-of-jar", "sha2-of-jar", "bytecode-of-jar",
                Collections.<LibraryGraph>emptyList());
        return Arrays.asList(project, jar);
    }
}
