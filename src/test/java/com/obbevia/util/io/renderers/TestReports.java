/*
 * Builds the fixture scan report used by the renderer tests from the TestGraphs project graphs.
 * report() collects the evidence, matches it through matchResponse, and adds vulnerableMethods,
 * the licence and the fail-on level. It returns the builder so tests can override any part.
 * artifact and match derive ids, CVE numbers and instance hashes from a numeric id, which is how
 * vulnerable methods and licences attach to the right library.
 */
package com.obbevia.util.io.renderers;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.obbevia.api.data.LicenseData;
import com.obbevia.api.data.PlanType;
import com.obbevia.api.data.artifact.ArtifactComponent;
import com.obbevia.api.data.artifact.CVEStatus;
import com.obbevia.api.data.artifact.LibraryArtifactApiModel;
import com.obbevia.api.data.artifact.LibraryMatchWithArtifactsApiModel;
import com.obbevia.api.data.artifact.VersionRange;
import com.obbevia.api.data.evidence.Evidence;
import com.obbevia.api.data.evidence.LibraryInstanceModel;
import com.obbevia.api.data.evidence.LibraryModel;
import com.obbevia.api.data.evidence.LicenseInfoModel;
import com.obbevia.api.data.evidence.LicenseInfoModel.LicenseName;
import com.obbevia.api.data.match.MatchResponse;
import com.obbevia.api.data.methods.CallChainModel;
import com.obbevia.api.data.methods.CallSiteModel;
import com.obbevia.api.data.methods.InstanceVulnMethod;
import com.obbevia.api.data.methods.MethodCallData;
import com.obbevia.api.data.methods.MethodModel;
import com.obbevia.util.config.Commons.VulnLevels;
import com.obbevia.util.config.ScanConfig;
import com.obbevia.util.io.EvidenceUtils;
import com.obbevia.util.io.TestGraphs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The report of a scan of {@link TestGraphs}: lib-a (direct) has a public high vulnerability that
 * an update fixes, a premium medium one that none does, a GPL licence and a vulnerable method
 * reached from the project; lib-b (direct) has no licence; lib-c (transitive) has two licences and
 * no vulnerability; the jar is unmatched.
 */
public final class TestReports {

  /**
   * Sent as the "html" entry of the match response and printed as Full Report Details outside
   * policy mode.
   */
  public static final String REPORT_LINK = "https://app.example.invalid/report/1";

  private TestReports() {
  }

  public static LibraryArtifactApiModel artifact(long id, String title, CVEStatus status, float score,
      String updateToVersion) {
    // The CVE is built from year "2020" and number 1000 + id, so id 2 gives "1002".
    // updateToVersion becomes the only version range of the only component.
    return new LibraryArtifactApiModel(id, title, status, "2020", String.valueOf(1000 + id), score, null,
        Arrays.asList(new ArtifactComponent(Arrays.asList(new VersionRange(updateToVersion)))));
  }

  public static LibraryMatchWithArtifactsApiModel match(Evidence evidence, long id, String name,
      LibraryArtifactApiModel[] artifacts, LicenseName... licenses) {
    List<LicenseInfoModel> licenseModels = new ArrayList<>();
    for (LicenseName license : licenses) {
      licenseModels.add(new LicenseInfoModel(license));
    }
    // The instance hash is "hash-" plus the id, which is what vulnMethods' "hash-1" refers to. The
    // version is taken from the evidence coordinates.
    LibraryInstanceModel instance = new LibraryInstanceModel(id * 10, "hash-" + id,
        evidence.getCoordinates().getVersion(), 1000L, licenseModels);
    LibraryModel library = new LibraryModel(id, name, evidence.getCoordinates().getCoordinate1(),
        Arrays.asList(instance));
    // ImmutableSet.copyOf collapses equal artifacts and rejects null elements.
    return new LibraryMatchWithArtifactsApiModel(library, ImmutableSet.copyOf(artifacts), evidence);
  }

  /**
   * Finds evidence by its second coordinate. The TestGraphs.JAR name instead picks evidence with
   * no coordinates or no second coordinate. A name found nowhere throws IllegalArgumentException,
   * so a fixture mismatch fails at once.
   */
  public static Evidence evidence(Collection<Evidence> evidence, String name) {
    for (Evidence e : evidence) {
      String found = e.getCoordinates() == null ? null : e.getCoordinates().getCoordinate2();
      if (name.equals(found) || (name.equals(TestGraphs.JAR) && found == null)) {
        return e;
      }
    }
    throw new IllegalArgumentException(name);
  }

  /**
   * There are four matches: lib-a with a FINAL and a RESERVED artifact and GPL-3.0, lib-b bare,
   * lib-c with two licences, and the jar with a null library so it counts as unmatched.
   */
  public static MatchResponse matchResponse(Collection<Evidence> evidence) {
    return new MatchResponse(Arrays.asList(
        match(evidence(evidence, "lib-a"), 1, "Lib A", new LibraryArtifactApiModel[] {
            artifact(1, "Remote code execution", CVEStatus.FINAL, 8.1f, "1.1"),
            artifact(2, "Denial of service", CVEStatus.RESERVED, 5.0f, "")},
            LicenseName.GPL_3_0),
        match(evidence(evidence, "lib-b"), 2, "Lib B", new LibraryArtifactApiModel[0]),
        match(evidence(evidence, "lib-c"), 3, "Lib C", new LibraryArtifactApiModel[0],
            LicenseName.LGPL_2_1, LicenseName.AGPL_3_0),
        new LibraryMatchWithArtifactsApiModel(null, Collections.<LibraryArtifactApiModel>emptySet(),
            evidence(evidence, TestGraphs.JAR))),
        ImmutableMap.of("html", REPORT_LINK));
  }

  public static List<InstanceVulnMethod> vulnMethods() {
    CallSiteModel callSite = new CallSiteModel(new MethodModel("app", "com/example/app/Main", "main"), 42);
    MethodCallData call = new MethodCallData(new MethodModel(null, "com/example/a/Parser", "parse"),
        Arrays.asList(new CallChainModel(Arrays.asList(callSite))));
    return Arrays.asList(new InstanceVulnMethod("hash-1", Arrays.asList(call)));
  }

  /**
   * The link map is empty, so no upgrade link is set.
   */
  public static LicenseData license(PlanType plan, boolean canTrial, Date trialEnd) {
    return new LicenseData(null, null, plan, canTrial, trialEnd, ImmutableMap.<String, String>of());
  }

  /**
   * Returns the builder rather than a report, so each test can replace evidence, matches or flags
   * before build().
   */
  public static ScanReport.Builder report(LicenseData license, VulnLevels failOn) throws Exception {
    Collection<Evidence> evidence = EvidenceUtils.evidenceFromLibraryGraphs(TestGraphs.projectGraphs());
    ScanConfig config = new ScanConfig.Builder()
        .withApiToken("token")
        .withScanID("scan-1")
        .withScanStart(0L)
        .withLicenseData(license)
        .build();
    return new ScanReport.Builder()
        .withScanConfig(config)
        .withEvidence(evidence)
        .withMatchResponse(matchResponse(evidence))
        .withMethodScanResult(vulnMethods())
        .withScanPath("/work/app")
        .withDuration(3)
        .withLineCount(1000L)
        .withCollectorsList(Arrays.asList("maven"))
        .withFailOn(failOn);
  }
}
