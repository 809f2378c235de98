package com.obbevia.util.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbevia.api.data.artifact.LibraryArtifactApiModel;
import com.obbevia.api.data.evidence.Evidence;
import com.obbevia.api.data.evidence.EvidencePath;
import com.obbevia.util.config.Commons.DependencyMode;
import com.obbevia.util.config.Commons.Severity;
import com.obbevia.util.io.EvidenceUtils;
import com.obbevia.util.io.TestGraphs;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CommonsTest {

  @Test
  void tellsHowEachLibraryIsReached() {
    Map<String, DependencyMode> modes = new HashMap<>();
    for (Evidence e : EvidenceUtils.evidenceFromLibraryGraphs(TestGraphs.projectGraphs())) {
      if (e.getCoordinates() != null) {
        modes.put(e.getCoordinates().getCoordinate2(), Commons.determineDependencyMode(e));
      }
    }
    assertEquals(DependencyMode.DIRECT, modes.get("lib-a"));
    assertEquals(DependencyMode.TRANSITIVE, modes.get("lib-c"));
  }

  @Test
  void mixedOrMissingPathsMeanBothAndCountAsDirect() {
    Evidence both = new Evidence.Builder()
        .withEvidencePath(new EvidencePath("pom.xml", 1, Arrays.asList(TestGraphs.coordinates("lib-a"))))
        .withEvidencePath(new EvidencePath("pom.xml", 2))
        .build();
    Evidence none = new Evidence.Builder().build();
    Evidence transitive = new Evidence.Builder()
        .withEvidencePath(new EvidencePath("pom.xml", 1, Arrays.asList(TestGraphs.coordinates("lib-a"))))
        .build();

    assertEquals(DependencyMode.BOTH, Commons.determineDependencyMode(both));
    assertEquals(DependencyMode.BOTH, Commons.determineDependencyMode(none));
    assertTrue(Commons.isDirect(both));
    assertTrue(Commons.isDirect(none));
    assertFalse(Commons.isDirect(transitive));
  }

  private static LibraryArtifactApiModel scored(Float srcclr, Float nvd) {
    return new LibraryArtifactApiModel(1L, "t", null, null, null, srcclr, nvd, Collections.emptyList());
  }

  @Test
  void severityBandsPreferTheSrcclrScore() {
    assertEquals(Severity.Low, Commons.determineSeverity(3.9f));
    assertEquals(Severity.Medium, Commons.determineSeverity(4.0f));
    assertEquals(Severity.Medium, Commons.determineSeverity(6.9f));
    assertEquals(Severity.High, Commons.determineSeverity(7.0f));

    assertEquals(Severity.High, Commons.determineSeverity(scored(8f, 2f)));
    assertEquals(Severity.Medium, Commons.determineSeverity(scored(null, 5f)));
    assertEquals(Severity.Low, Commons.determineSeverity(scored(null, null)));
  }
}
