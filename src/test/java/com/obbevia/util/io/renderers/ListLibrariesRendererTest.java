/*
 * Renders a ScanReport through ListLibrariesRenderer into a byte buffer and compares the printed
 * text. Every coordinate that sits on some evidence's dependency path heads a "Direct" group, and
 * the evidence whose paths pass through it is listed beneath as "Transitive".
 */
package com.obbevia.util.io.renderers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obbevia.api.data.evidence.Evidence;
import com.obbevia.api.data.evidence.EvidencePath;
import com.obbevia.util.io.EvidenceUtils;
import com.obbevia.util.io.TestGraphs;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class ListLibrariesRendererTest {

  private static String render(ScanReport report) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    new ListLibrariesRenderer(new PrintStream(bytes, true)).accept(report);
    // Platform line separators are turned into "\n" so the expected text works on every system.
    return new String(bytes.toByteArray(), StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
  }

  private static ScanReport report(List<Evidence> evidence) {
    return new ScanReport.Builder().withEvidence(evidence).build();
  }

  @Test
  void listsEachLibraryWithThoseReachedThroughIt() {
    List<Evidence> evidence = new ArrayList<>(EvidenceUtils.evidenceFromLibraryGraphs(TestGraphs.projectGraphs()));
    // lib-d is reached through lib-b and lib-c
    evidence.add(new Evidence.Builder()
        .withCoordinates(TestGraphs.coordinates("lib-d"))
        .withEvidencePath(new EvidencePath("pom.xml", 20,
            Arrays.asList(TestGraphs.coordinates("lib-b"), TestGraphs.coordinates("lib-c"))))
        .build());

    // lib-c heads its own group because it lies on lib-d's path, and lib-d appears under both
    // lib-b and lib-c. The empty line at the end closes the list.
    assertEquals("Direct: com.example:lib-a:1.0\n"
        + "\tTransitive: com.example:lib-c:1.0\n"
        + "Direct: com.example:lib-b:1.0\n"
        + "\tTransitive: com.example:lib-c:1.0\n"
        + "\tTransitive: com.example:lib-d:1.0\n"
        + "Direct: com.example:lib-c:1.0\n"
        + "\tTransitive: com.example:lib-d:1.0\n"
        + "\n", render(report(evidence)));
  }

  @Test
  void withoutEvidenceItSaysSoAndAnErrorIsOnlyLogged() {
    // An empty evidence list prints a message, while a report built without any evidence prints
    // nothing.
    assertEquals("Unable to display library list without collected scan evidence\n",
        render(report(Collections.<Evidence>emptyList())));
    assertEquals("", render(new ScanReport.Builder().build()));
  }
}
