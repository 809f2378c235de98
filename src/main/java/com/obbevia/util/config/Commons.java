package com.obbevia.util.config;

import com.google.common.collect.Iterables;
import com.obbevia.api.data.artifact.LibraryArtifactApiModel;
import com.obbevia.api.data.evidence.Evidence;
import com.obbevia.api.data.evidence.EvidencePath;

import java.util.EnumSet;
import java.util.Set;

/**
 * Shared severity bands, exit values and dependency-mode helpers used when reporting scan results.
 */
public class Commons {

  /**
   * Exit value for a run that does not fail; it equals VulnLevels.NEVER's value.
   */
  public static final int NON_ERROR_VALUE = 0;

  /**
   * Declaration order matters: callers compare severities with compareTo, so Low < Medium < High.
   */
  public static enum Severity {
    Low,
    Medium,
    High
  }

  // Used to determine severity categories for both SRCCLR and NVD CVSS Scores.
  public static final float LOW_SEVERITY_THESHOLD = 4.0f;
  /**
   * Both thresholds are exclusive upper bounds: 4.0 is Medium and 7.0 is High.
   */
  public static final float MEDIUM_SEVERITY_THESHOLD = 7.0f;

  /**
   * SRCCLR Vulnerability Levels, supported by failon.
   */
  public static enum VulnLevels {
    /**
     * Exit values are zero or negative; only NEVER maps to 0.
     */
    NEVER(0),
    LOW(-1),
    MEDIUM(-2),
    HIGH(-3),
    METHODS(-4);

    private final int exitValue;

    private VulnLevels(int exitValue) {
      this.exitValue = exitValue;
    }

    public int getExitValue() {
      return exitValue;
    }
  }

  /**
   * Maps a score to its severity band: below 4.0 is Low, below 7.0 is Medium, anything else is
   * High.
   *
   * @return severity enum
   */
  public static Severity determineSeverity(float cvss) {
    Severity severity;
    if (cvss < LOW_SEVERITY_THESHOLD) {
      severity = Severity.Low;
    } else if (cvss < MEDIUM_SEVERITY_THESHOLD) {
      severity = Severity.Medium;
    } else {
      severity = Severity.High;
    }
    return severity;
  }

  // Prefers the SRCCLR score, then the NVD score; with neither, the score is 0 (Low).
  public static Severity determineSeverity(LibraryArtifactApiModel artifact) {
    Float srcclrScore = artifact.getSrcclrCvssScore();
    Float nvdScore = artifact.getNvdCvssScore();
    float cvss;
    if (srcclrScore != null) {
      cvss = srcclrScore;
    } else if (nvdScore != null) {
      cvss = nvdScore;
    } else {
      cvss = 0f;
    }
    return determineSeverity(cvss);
  }

  public enum DependencyMode {
    DIRECT, TRANSITIVE, BOTH
  }

  /**
   * Given an component in a scan result, determine what the dependency mode of
   * that component is.
   *
   * @param evidence
   *          the scan result component's evidence
   * @return the dependency mode
   */
  public static DependencyMode determineDependencyMode(Evidence evidence) {
    Set<DependencyMode> componentDependencyModes = EnumSet.noneOf(DependencyMode.class);
    for (EvidencePath evidencePath : evidence.getEvidencePaths()) {
      // An empty dependency path means the component is reached directly.
      DependencyMode dependencyMode = evidencePath.getDependencyPath().isEmpty()
          ? DependencyMode.DIRECT : DependencyMode.TRANSITIVE;
      componentDependencyModes.add(dependencyMode);
      // Once both Direct and Transitive have been seen, further paths cannot
      // change the result.
      if (componentDependencyModes.size() > 1) {
        break;
      }
    }
    // A single mode is returned as-is; a mix of modes (or no paths at all)
    // yields BOTH.
    return componentDependencyModes.size() == 1 ? Iterables.getOnlyElement(componentDependencyModes)
        : DependencyMode.BOTH;
  }

  /**
   * BOTH counts as direct, and so does evidence with no paths at all.
   */
  public static boolean isDirect(Evidence evidence) {
    DependencyMode dependencyMode = determineDependencyMode(evidence);
    return ((dependencyMode == DependencyMode.BOTH) || (dependencyMode == DependencyMode.DIRECT));
  }

}
