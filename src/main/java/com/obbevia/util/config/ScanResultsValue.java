/*
 * Turns a scan report into a process exit value and a summary message, both computed once in the
 * constructor. The report's fail-on level picks the rule: NEVER always yields its own exit value
 * of 0, METHODS fails only when vulnerable methods were counted, and LOW, MEDIUM or HIGH fail when
 * there are vulnerable methods or any artifact at or above the mapped severity. The
 * FAIL_ON_UNFIXABLE scan attribute decides whether artifacts of components with no update version
 * still count. A failing run takes its exit value from VulnLevels, so HIGH gives -3; a passing run
 * gives NON_ERROR_VALUE.
 */
package com.obbevia.util.config;

import static com.obbevia.util.config.Commons.NON_ERROR_VALUE;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.obbevia.api.data.artifact.ArtifactComponent;
import com.obbevia.api.data.artifact.LibraryArtifactApiModel;
import com.obbevia.api.data.artifact.LibraryMatchWithArtifactsApiModel;
import com.obbevia.api.data.artifact.VersionRange;
import com.obbevia.api.data.evidence.LibraryModel;
import com.obbevia.api.data.match.MatchResponse;
import com.obbevia.util.config.Commons.Severity;
import com.obbevia.util.config.Commons.VulnLevels;
import com.obbevia.util.io.renderers.ScanReport;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

@Immutable
public final class ScanResultsValue {

  private static final String FAILON_MSG_FORMAT =
      "FailOn level set to %s.";

  private static final String REASON_FORMAT =
      "Found %s vulnerabilities equal or higher than %s severity, and %s vulnerable methods.";

  private static final String REASON_METHODS_FORMAT =
      "Found %s vulnerable methods.";

  private static final String FAIL_ON_UNFIXABLE = "FAIL_ON_UNFIXABLE";

  private final ScanReport scanReport;

  private final ImmutableMap<String, Object> scanAttributes;

  /**
   * Not final because the private helper called from the constructor assigns it.
   */
  private int exitValue;

  /**
   * A missing key keeps the default true; any other value is parsed from its toString(), so only
   * text equal to "true" ignoring case stays true, and "yes" or Boolean.FALSE give false.
   */
  private static boolean failOnUnfixable(ImmutableMap<String, Object> scanAttributes) {
    boolean failOnUnfixable = true; // default value
    Object value = scanAttributes.get(FAIL_ON_UNFIXABLE);
    if (value != null) {
      failOnUnfixable = Boolean.parseBoolean(value.toString());
    }
    return failOnUnfixable;
  }
  /**
   * Because of the &=, a single range with a null or empty updateToVersion makes the whole
   * component unfixable; with no artifacts or ranges it stays fixable.
   */
  protected static boolean isFixable(LibraryMatchWithArtifactsApiModel libWithArt) {
    boolean isFixable = true;
    for (LibraryArtifactApiModel artifact : libWithArt.getArtifacts()) {
      for (ArtifactComponent comp : artifact.getArtifactComponents()) {
        for (VersionRange range : comp.getVersionRanges()) {
          isFixable &= !Strings.isNullOrEmpty(range.getUpdateToVersion());
        }
      }
    }
    return isFixable;
  }

  // Summary of the fail-on level and the counts that decided the exit value.
  private String message = "";

  public ScanResultsValue(
      @Nonnull ScanReport scanReport,
      @Nonnull ImmutableMap<String, Object> scanAttributes) throws Exception {
    this.scanReport = scanReport;
    this.scanAttributes = scanAttributes;

    setExitValueAndMessage();
  }

  public int getExitValue() {
    return exitValue;
  }

  public String getMessage() {
    return message;
  }

  private void setExitValueAndMessage() throws Exception {

    VulnLevels failOn = scanReport.getFailOnLevel();
    if (failOn.equals(VulnLevels.NEVER)) {
      exitValue = failOn.getExitValue();
      message = String.format(FAILON_MSG_FORMAT, failOn);
    } else if (failOn.equals(VulnLevels.METHODS)) {
      // Fail if method levels were found.
      int vulnMethods = countVulnMethods();
      // For example, 2 vulnerable methods give -4 and none gives 0.
      exitValue = vulnMethods > 0 ? failOn.getExitValue() : NON_ERROR_VALUE;
      String levelMsg = String.format(FAILON_MSG_FORMAT, failOn);
      String reasonMsg = String.format(REASON_METHODS_FORMAT, vulnMethods);
      message = levelMsg + " " + reasonMsg;
    } else {
      // Fail when there are equal/higher severity vulnerabilities or methods found.
      Severity severity = convertFailOnToSeverity(failOn);
      int vulnMethods = countVulnMethods();
      int equalOrHigherLevelVulns =
          countVulnsEqualOrHigherThan(severity, failOnUnfixable(scanAttributes));
      // For example, with MEDIUM, no vulnerable methods and one High artifact, the count is 1 and
      // the exit value is -2.
      exitValue = (vulnMethods > 0 || equalOrHigherLevelVulns > 0) ?
          failOn.getExitValue() : NON_ERROR_VALUE;
      String levelMsg = String.format(FAILON_MSG_FORMAT, failOn);
      String reasonMsg = String.format(
          REASON_FORMAT, equalOrHigherLevelVulns, severity, vulnMethods);
      message = levelMsg + " " + reasonMsg;
    }
  }

  private int countVulnMethods() {
    // A null method count from the report counts as zero.
    return  scanReport.getVulnerableMethods() == null ? 0 : scanReport.getVulnerableMethods();
  }

  private int countVulnsEqualOrHigherThan(Severity severityThreshold, boolean failOnUnfixable) {
    int count = 0;

    MatchResponse matchResponse = scanReport.getMatchResponse();
    for (LibraryMatchWithArtifactsApiModel libWithArt : matchResponse.getComponents()) {
      LibraryModel component = libWithArt.getComponent();
      // A component without a LibraryModel is skipped, even if it has artifacts.
      if (component == null) {
        continue;
      }
      boolean isFixable = isFixable(libWithArt);
      Set<LibraryArtifactApiModel> artifacts = libWithArt.getArtifacts();
      for (LibraryArtifactApiModel artifact : artifacts) {
        Severity artifactSeverity = Commons.determineSeverity(artifact);
        // compareTo follows declaration order Low, Medium, High, so a High threshold counts only
        // High artifacts. Each artifact is counted on its own, so one component can add several.
        if (artifactSeverity.compareTo(severityThreshold) >= 0 && (isFixable || failOnUnfixable)) {
          count++;
        }
      }
    }

    return count;
  }

  private Severity convertFailOnToSeverity(VulnLevels failOn) throws Exception {
    if (failOn.equals(VulnLevels.LOW)) {
      return Severity.Low;
    } else if (failOn.equals(VulnLevels.MEDIUM)) {
      return Severity.Medium;
    } else if (failOn.equals(VulnLevels.HIGH)) {
      return Severity.High;
    } else {
      // The caller has already handled NEVER and METHODS, so this is reached from there only for a
      // level VulnLevels has not yet mapped.
      throw new Exception("No conversion from FailOn level " + failOn + " to Severity.");
    }
  }
}
