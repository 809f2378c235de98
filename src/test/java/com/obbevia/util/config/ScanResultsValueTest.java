package com.obbevia.util.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.common.collect.ImmutableMap;
import com.obbevia.api.data.methods.InstanceVulnMethod;
import com.obbevia.util.config.Commons.VulnLevels;
import com.obbevia.util.io.renderers.ScanReport;
import com.obbevia.util.io.renderers.TestReports;

import java.util.Collections;

import org.junit.jupiter.api.Test;

class ScanResultsValueTest {

  private static final ImmutableMap<String, Object> NO_ATTRIBUTES = ImmutableMap.of();

  private static ScanResultsValue value(VulnLevels failOn, boolean withMethods,
      ImmutableMap<String, Object> attributes) throws Exception {
    ScanReport.Builder report = TestReports.report(TestReports.license(null, false, null), failOn);
    if (!withMethods) {
      report.withMethodScanResult(Collections.<InstanceVulnMethod>emptyList());
    }
    return new ScanResultsValue(report.build(), attributes);
  }

  private static void assertValue(int exitValue, String message, ScanResultsValue value) {
    assertEquals(exitValue, value.getExitValue());
    assertEquals(message, value.getMessage());
  }

  @Test
  void computesTheExitValueOfAScan() throws Exception {
    assertValue(-1, "FailOn level set to LOW. Found 2 vulnerabilities equal or higher than Low severity, "
        + "and 1 vulnerable methods.", value(VulnLevels.LOW, true, NO_ATTRIBUTES));
  }

  @Test
  void neverAndMethodsLevels() throws Exception {
    assertValue(0, "FailOn level set to NEVER.", value(VulnLevels.NEVER, true, NO_ATTRIBUTES));
    assertValue(-4, "FailOn level set to METHODS. Found 1 vulnerable methods.",
        value(VulnLevels.METHODS, true, NO_ATTRIBUTES));
    assertValue(0, "FailOn level set to METHODS. Found 0 vulnerable methods.",
        value(VulnLevels.METHODS, false, NO_ATTRIBUTES));
    ScanReport noMethodScan = new ScanReport.Builder().withFailOn(VulnLevels.METHODS).build();
    assertEquals(0, new ScanResultsValue(noMethodScan, NO_ATTRIBUTES).getExitValue());
  }

  @Test
  void countsVulnerabilitiesAtOrAboveTheSeverity() throws Exception {
    assertValue(-2, "FailOn level set to MEDIUM. Found 2 vulnerabilities equal or higher than Medium severity, "
        + "and 0 vulnerable methods.", value(VulnLevels.MEDIUM, false, NO_ATTRIBUTES));
    assertValue(-3, "FailOn level set to HIGH. Found 1 vulnerabilities equal or higher than High severity, "
        + "and 0 vulnerable methods.", value(VulnLevels.HIGH, false, NO_ATTRIBUTES));
    // vulnerable methods fail the scan at any severity
    assertEquals(-3, value(VulnLevels.HIGH, true, ImmutableMap.<String, Object>of("FAIL_ON_UNFIXABLE", false))
        .getExitValue());
  }

  @Test
  void unfixableLibrariesCountUnlessTurnedOff() throws Exception {
    // lib-a has a vulnerability that no update fixes
    assertValue(0, "FailOn level set to LOW. Found 0 vulnerabilities equal or higher than Low severity, "
        + "and 0 vulnerable methods.",
        value(VulnLevels.LOW, false, ImmutableMap.<String, Object>of("FAIL_ON_UNFIXABLE", "false")));
    assertEquals(-1, value(VulnLevels.LOW, false, ImmutableMap.<String, Object>of("FAIL_ON_UNFIXABLE", "TRUE"))
        .getExitValue());
  }
}
