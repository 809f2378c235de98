package com.obbevia.util.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableMap;
import com.obbevia.api.data.LicenseData;

import java.net.URI;
import java.net.URISyntaxException;

import org.junit.jupiter.api.Test;

class ScanConfigTest {

  private static LicenseData license() {
    return new LicenseData(null, null, null, false, null, ImmutableMap.<String, String>of());
  }

  @Test
  void buildsSettingsFromSourcesInPriorityOrder() throws Exception {
    LicenseData first = license();
    LicenseData last = license();
    long before = System.currentTimeMillis();
    ScanConfig config = new ScanConfig.Builder()
        // the command line, then the environment, then a settings file
        .withApiToken(" ").withProjectName(null).withScanID("scan-1").withLicenseData(first)
        .withApiToken("env-token").withProjectName("app").withFailureThreshold(FailureLevel.NEVER)
        .withApiToken("file-token").withProjectName("other").withFailureThreshold(FailureLevel.COMPONENT)
        .withApiURLString("https://api.example.invalid").withLicenseData(last)
        .build();

    assertEquals("env-token", config.getApiToken());
    assertEquals("app", config.getProjectName());
    assertEquals("scan-1", config.getScanID());
    assertEquals(FailureLevel.NEVER, config.getFailureThreshold());
    assertEquals(URI.create("https://api.example.invalid"), config.getApiURL());
    assertSame(last, config.getLicenseData());
    assertTrue(config.getUpload());
    assertEquals(Verbosity.NORMAL, config.getReportVerbosity());
    assertTrue(config.getScanStart() >= before);
  }

  @Test
  void defaultsApplyOnlyToMissingValues() throws Exception {
    ScanConfig config = new ScanConfig.Builder().withApiToken("t").withScanID("s")
        .withUpload(false).withVerbosity(Verbosity.SILENT).withScanStart(5L).build();
    assertFalse(config.getUpload());
    assertEquals(Verbosity.SILENT, config.getReportVerbosity());
    assertEquals(FailureLevel.METHOD, config.getFailureThreshold());
    assertEquals(5L, config.getScanStart());
    assertNull(config.getApiURL());
  }

  @Test
  void apiUrlTextIsParsedOnlyWhenNoUrlIsSet() throws Exception {
    URI set = URI.create("https://set.example.invalid");
    assertEquals(set, new ScanConfig.Builder().withApiToken("t").withScanID("s")
        .withApiURL(set).withApiURLString("not a uri").build().getApiURL());
    assertThrows(URISyntaxException.class, () -> new ScanConfig.Builder().withApiURLString("not a uri"));
  }

  @Test
  void refusesAMissingTokenThenAMissingScanId() throws Exception {
    ConfigException noToken = assertThrows(ConfigException.class, () -> new ScanConfig.Builder().build());
    assertEquals("The apiToken parameter is required. Please specify it in an environment variable or in a "
        + "SRC:CLR configuration file.", noToken.getMessage());

    ConfigException noScanId = assertThrows(ConfigException.class,
        () -> new ScanConfig.Builder().requireApiToken(false).withScanID(" ").build());
    assertEquals("Expected to find a scanID in the ScanConfig.", noScanId.getMessage());

    assertNull(new ScanConfig.Builder().requireApiToken(false).withScanID("s").build().getApiToken());
  }
}
