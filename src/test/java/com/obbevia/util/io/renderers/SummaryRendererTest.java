/*
 * Checks the text summary that SummaryRenderer prints for a scan report by rendering into memory
 * and matching exact blocks of output. Each test starts from the TestReports fixture builder and
 * changes one thing: the plan, the policy upload, the diff, update advice, extra evidence, or a
 * missing match response. It then asserts on sections, 42-column label padding and ANSI bold
 * codes. The render helper turns platform line separators into "\n", so the expected strings hold
 * on any host.
 */
package com.obbevia.util.io.renderers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableMap;
import com.obbevia.api.data.LicenseData;
import com.obbevia.api.data.PlanType;
import com.obbevia.api.data.artifact.CVEStatus;
import com.obbevia.api.data.artifact.LibraryArtifactApiModel;
import com.obbevia.api.data.artifact.LibraryMatchWithArtifactsApiModel;
import com.obbevia.api.data.diff.DiffResponse;
import com.obbevia.api.data.diff.LibraryResourceModel;
import com.obbevia.api.data.diff.LicenseIssueResourceModel;
import com.obbevia.api.data.diff.LicenseResourceModel;
import com.obbevia.api.data.diff.OutOfDateIssueResourceModel;
import com.obbevia.api.data.diff.VulnIssueResourceModel;
import com.obbevia.api.data.diff.VulnResourceModel;
import com.obbevia.api.data.evidence.Coordinates;
import com.obbevia.api.data.evidence.Evidence;
import com.obbevia.api.data.evidence.EvidencePath;
import com.obbevia.api.data.evidence.EvidenceType;
import com.obbevia.api.data.match.MatchResponse;
import com.obbevia.api.data.match.ScanFinishUploadResponse;
import com.obbevia.util.config.Commons.VulnLevels;
import com.obbevia.util.config.UpdateAdvice;
import com.obbevia.util.config.UpdateAdvisorReport;
import com.obbevia.util.io.EvidenceUtils;
import com.obbevia.util.io.TestGraphs;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

class SummaryRendererTest {

  /**
   * A licence with no plan, no trial and no trial end. The summary shows it as "Account type
   * Unknown" and prints every detailed section, unlike the OPEN plan.
   */
  private static final LicenseData PAID = TestReports.license(null, false, null);

  /**
   * Engine version "3.1" and latest "3.2" come back as the "3.1 (latest 3.2)" row. withColor turns
   * ANSI bold codes on, and withPolicy takes the issues and report link from the upload response
   * instead of the match response.
   */
  private static String render(ScanReport report, UpdateAdvisorReport advice, boolean withColor,
      boolean withPolicy) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    new SummaryRenderer("3.1", "3.2", new PrintStream(bytes, true), withColor, withPolicy)
        .accept(report, advice);
    // Without this, "\r\n" line ends on Windows would break every expected string, since they are
    // built with "\n".
    return new String(bytes.toByteArray(), StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
  }

  /**
   * No update advice, no colour and no policy mode.
   */
  private static String render(ScanReport report) {
    return render(report, null, false, false);
  }

  /**
   * Pads the label to 42 columns; for example, row("Scan ID", "scan-1") gives "Scan ID", 35
   * spaces, then "scan-1\n".
   */
  private static String row(String label, String value) {
    return String.format("%-42s%s\n", label, value);
  }

  @Test
  void rendersTheSummaryOfAScan() throws Exception {
    // withListUnmatched(true) is what makes the Unmatched Libraries row and the list of unmatched
    // files appear.
    String out = render(TestReports.report(PAID, VulnLevels.HIGH).withListUnmatched(true).build());

    assertTrue(out.startsWith("Summary Report\n" + row("Scan ID", "scan-1")));
    assertTrue(out.contains(row("Account type", "Unknown") + row("Scan engine", "3.1 (latest 3.2)")));
    // Three libraries come from the three matches that carry a library. lib-a and lib-b are direct
    // and lib-c is transitive, only lib-a has artifacts, and the jar match with a null library is
    // the one unmatched.
    assertTrue(out.contains("Open-Source Libraries\n"
        + row("Total Libraries", "3") + row("Direct Libraries", "2") + row("Transitive Libraries", "1")
        + row("Vulnerable Libraries", "1") + row("Third Party Code", "75%") + row("Unmatched Libraries", "1")));
    // The jar has no coordinates, so it is listed by its file name under Unmatched Files.
    assertTrue(out.contains("Unmatched Libraries\n\nUnmatched Files\n" + TestGraphs.JAR + "\n"));
    assertTrue(out.contains("1 vulnerable method can be reached via the code's call graph\n\n"
        + "Call Source                               Method Name     Library\n"
        + "app Main.main [line 42]                   parse           Lib A : 1.0\n"));
    // Lib A's scores 8.1 and 5.0 give one high and one medium vulnerability, and nothing is low.
    assertTrue(out.contains("Security\n" + row("With Vulnerable Methods", "1")
        + row("High Risk Vulnerabilities", "1") + row("Medium Risk Vulnerabilities", "1")
        + row("Low Risk Vulnerabilities", "0")));
    // Artifact 1 has status FINAL, year "2020" and number 1000 + 1, so it is listed as
    // CVE-2020-1001 under public data.
    assertTrue(out.contains("Vulnerabilities - Public Data\n"
        + "CVE-2020-1001                             High Risk       Remote code execution     Lib A 1.0\n"));
    // Artifact 2 has status RESERVED, so it goes under premium data with its id wrapped as
    // "RESERVED (CVE-2020-1002)".
    assertTrue(out.contains("Vulnerabilities - Premium Data\n"
        + "RESERVED (CVE-2020-1002)                  Medium Risk     Denial of service         Lib A 1.0\n"));
    // The three licences are GPL-3.0 on lib-a and LGPL-2.1 and AGPL-3.0 on lib-c, so two libraries
    // use GPL. lib-b has no licence and lib-c has more than one.
    assertTrue(out.contains("Licenses\n" + row("Unique Library Licenses", "3") + row("Libraries Using GPL", "2")
        + row("Libraries With No License", "1") + row("Libraries With Multiple Licenses", "1")));
    // Without policy mode, the link is the match response's "html" entry, and the output ends with
    // it and a blank line.
    assertTrue(out.endsWith(row("Full Report Details", TestReports.REPORT_LINK) + "\n"));
  }

  @Test
  void theOpenPlanGetsTheSummaryAndTheCallToAction() throws Exception {
    // An OPEN plan that can trial is named Hobby. It hides the library and vulnerability sections
    // and ends with the free-trial call to action.
    String trial = render(TestReports.report(TestReports.license(PlanType.OPEN, true, null), VulnLevels.HIGH)
        .build());
    assertTrue(trial.contains(row("Account type", "Hobby")));
    assertFalse(trial.contains("Open-Source Libraries"));
    assertFalse(trial.contains("Vulnerabilities"));
    assertTrue(trial.contains("You are using our free Hobby plan."));
    assertTrue(trial.endsWith("Start your free trial at https://www.obbevia.com/pricing\n\n"));

    // With no trial allowed, the call to action uses the "upgrade" entry of the licence's link map
    // instead of the pricing page.
    LicenseData noTrial = new LicenseData(null, null, PlanType.OPEN, false, null,
        ImmutableMap.of("upgrade", "https://licence.example.invalid/upgrade"));
    assertTrue(render(TestReports.report(noTrial, VulnLevels.HIGH).build())
        .endsWith("Upgrade now at https://licence.example.invalid/upgrade\n\n"));
  }

  @Test
  void aPlanOnTrialIsToldWhenTheTrialEnds() throws Exception {
    // 365L forces long arithmetic: 365 days is 31,536,000,000 ms, which would overflow an int. A
    // year ahead keeps the trial end in the future whenever the test runs.
    Date nextYear = new Date(System.currentTimeMillis() + 365L * 24 * 60 * 60 * 1000);
    String out = render(TestReports.report(TestReports.license(null, false, nextYear), VulnLevels.HIGH).build());
    assertTrue(out.contains("Your trial expires on "));
    // A plan on trial ends with the upgrade call to action pointing at the pricing page.
    assertTrue(out.endsWith("Upgrade now at https://www.obbevia.com/pricing\n\n"));
  }

  @Test
  void withPolicyTheIssuesAndTheirLinkComeFromTheUpload() throws Exception {
    // In policy mode the Issues text is this message, and the report link is this "html" entry.
    ScanFinishUploadResponse upload = new ScanFinishUploadResponse("2 issues fail the policy",
        ImmutableMap.of("html", "https://app.example.invalid/policy/1"));
    String out = render(TestReports.report(PAID, VulnLevels.HIGH).withScanFinishUploadResponse(upload).build(),
        null, false, true);
    assertTrue(out.contains("Issues\n2 issues fail the policy\n\n"));
    assertTrue(out.endsWith(row("Full Report Details", "https://app.example.invalid/policy/1") + "\n"));
    // Without an upload response, policy mode prints no report link at all, even though the match
    // response has one.
    assertFalse(render(TestReports.report(PAID, VulnLevels.HIGH).build(), null, false, true)
        .contains("Full Report Details"));
  }

  @Test
  void rendersTheDiffWhenAsked() throws Exception {
    DiffResponse diff = new DiffResponse(new DiffResponse.DiffQuery("main", "feature"),
        Arrays.asList(new LibraryResourceModel("Lib D", "2.0"), new LibraryResourceModel("Lib E", "1.0")),
        Collections.<LibraryResourceModel>emptyList(),
        Arrays.asList(new VulnResourceModel("SID-7", null, "XSS", "High")),
        Arrays.asList(new VulnResourceModel("SID-8", "2020-1001", "RCE", "Medium")),
        Arrays.asList(new LicenseResourceModel("MIT")),
        Collections.<LicenseResourceModel>emptyList(),
        Arrays.asList(new LicenseIssueResourceModel("GPL-3.0", 2)),
        Collections.<LicenseIssueResourceModel>emptyList(),
        Collections.<VulnIssueResourceModel>emptyList(),
        Arrays.asList(new VulnIssueResourceModel(7L, null, "XSS", true, "Lib D", "2.0", "High")),
        Collections.<OutOfDateIssueResourceModel>emptyList(),
        Arrays.asList(new OutOfDateIssueResourceModel("Lib E", "1.0", "1.5")));
    ScanReport.Builder report = TestReports.report(PAID, VulnLevels.HIGH).withDiffResponse(diff);
    // A diff response alone is not printed; withShowDiff(true) is also needed.
    assertFalse(render(report.build()).contains("Diff\n"));

    String out = render(report.withShowDiff(true).build());
    // Forty-two spaces, so the second and later values of a multi-value row line up under the
    // first value.
    String indent = String.format("%42s", "");
    // The DiffQuery("main", "feature") pair prints as current against base. A vulnerability with a
    // null CVE is shown as SVE-<number>, and one with a CVE as CVE-<value>. Empty lists print
    // "None".
    assertTrue(out.contains("Diff\n" + row("Branches", "feature (current) against main (base)")
        + row("Libraries added", "Lib D 2.0") + indent + "Lib E 1.0\n"
        + row("Libraries removed", "None")
        + row("Vulnerabilities added", "SVE-7 XSS (Severity: High)")
        + row("Vulnerabilities removed", "CVE-2020-1001 RCE (Severity: Medium)")
        + row("Issues added", "Vulnerability: SVE-7 XSS (with vulnerable methods) (from Lib D 2.0). (Severity: High)")
        + indent + "Out of date: Lib E 1.0 (latest release 1.5)\n"
        + row("Issues removed", "License: GPL-3.0 (2)")
        + row("Licenses added", "MIT")
        + row("Licenses removed", "None") + "\n"));
  }

  /**
   * The advice carries evidence with TestGraphs coordinates, and the version shown beside the
   * name, "1.0", comes from those coordinates.
   */
  private static UpdateAdvice advice(String name, String version, UpdateAdvice.BuildBreakingState state) {
    Evidence evidence = new Evidence.Builder().withCoordinates(TestGraphs.coordinates(name)).build();
    return new UpdateAdvice.Builder().setLibraryName(name).setLanguageType("JAVA").setEvidence(evidence)
        .setUpdateToVersion(version).setBuildBreakingState(state).build();
  }

  @Test
  void rendersUpdateAdviceByBuildBreakingState() throws Exception {
    // Advice is added as lib-a then lib-c, yet the expected table lists the non-breaking lib-c
    // first.
    UpdateAdvisorReport advice = new UpdateAdvisorReport.Builder().addUpdateAdvices(
        advice("lib-a", "1.1", UpdateAdvice.BuildBreakingState.YES),
        advice("lib-c", "2.0.1-beta", UpdateAdvice.BuildBreakingState.NO)).build();
    String out = render(TestReports.report(PAID, VulnLevels.HIGH).build(), advice, false, false);
    assertTrue(out.contains("Update Advisor\n"
        + "Library Name & Version                    Safe Version     Breaking Update\n"
        + "lib-c 1.0                                 2.0.1-beta       No\n"
        + "lib-a 1.0                                 1.1              Yes\n\n"));

    // An empty advice list read through Jackson prints the "No results" line instead of a table.
    UpdateAdvisorReport read = new ObjectMapper().readValue("{\"updateAdvices\": []}", UpdateAdvisorReport.class);
    assertTrue(render(TestReports.report(PAID, VulnLevels.HIGH).build(), read, false, false)
        .contains("Update Advisor\nNo results from Update Advisor.\n"));
  }

  @Test
  void headVersionsShowTheCommitAndUnmatchedLibrariesAreListed() throws Exception {
    // A HEAD version found by COMMIT evidence is shown with its commit hash cut to seven
    // characters and "...", as in the expected "a1b2c3d...".
    Coordinates gitLib = new Coordinates.Builder().withCoordinates(new String[] {"Git-Lib", null})
        .withVersion("HEAD").build();
    Evidence commit = new Evidence.Builder().withEvidenceType(EvidenceType.COMMIT).withCoordinates(gitLib)
        .withCommitHash("a1b2c3d4e5f6").withEvidencePath(new EvidencePath("go.mod", 3)).build();
    Coordinates unknownLib = TestGraphs.coordinates("unknown");
    Evidence unknown = new Evidence.Builder().withEvidenceType(EvidenceType.COORDINATES)
        .withCoordinates(unknownLib).withEvidencePath(new EvidencePath("pom.xml", 30)).build();
    // Status NA with score 2.0 is listed as "NO-CVE" at Low Risk.
    LibraryArtifactApiModel vuln = TestReports.artifact(3, "Path traversal", CVEStatus.NA, 2.0f, "1.0");
    // The second match has a null library and no artifacts, so "unknown" is reported as an
    // unmatched library by its coordinates and version.
    MatchResponse matches = new MatchResponse(Arrays.asList(
        TestReports.match(commit, 4, "git-lib", new LibraryArtifactApiModel[] {vuln}),
        new LibraryMatchWithArtifactsApiModel(null, Collections.<LibraryArtifactApiModel>emptySet(), unknown)),
        ImmutableMap.<String, String>of());
    List<Evidence> evidence = new ArrayList<>(Arrays.asList(commit, unknown));

    // With colour on, headings and the padded risk column are wrapped in ESC[1m ... ESC[0m, with
    // the padding inside the codes.
    String out = render(TestReports.report(PAID, VulnLevels.HIGH).withEvidence(evidence)
        .withMatchResponse(matches).withListUnmatched(true).build(), null, true, false);
    assertTrue(out.contains("NO-CVE                                    \u001b[1mLow Risk        \u001b[0m"
        + "Path traversal     git-lib a1b2c3d...\n"));
    assertTrue(out.contains("\u001b[1mUnmatched Libraries\u001b[0m\n"
        + "Library                                   Version     \n"
        + "com.example:unknown                       1.0         \n"));
  }

  @Test
  void aVulnerabilityOfOneLibraryVersionMatchedTwiceIsListedAndCountedOnce() throws Exception {
    // lib-a from the project graphs, plus a JAR copy with the same coordinates.
    Evidence pom = TestReports.evidence(EvidenceUtils.evidenceFromLibraryGraphs(TestGraphs.projectGraphs()),
        "lib-a");
    Evidence vendored = new Evidence.Builder().withEvidenceType(EvidenceType.JAR)
        .withCoordinates(pom.getCoordinates()).withEvidencePath(new EvidencePath("lib/lib-a-1.0.jar", 0)).build();
    List<LibraryMatchWithArtifactsApiModel> matches = new ArrayList<>();
    // Both evidences match library id 1 with the same artifact, so the renderer sees one
    // vulnerability twice.
    for (Evidence found : Arrays.asList(pom, vendored)) {
      matches.add(TestReports.match(found, 1, "Lib A", new LibraryArtifactApiModel[] {
          TestReports.artifact(1, "Remote code execution", CVEStatus.FINAL, 8.1f, "1.1")}));
    }

    String out = render(TestReports.report(PAID, VulnLevels.HIGH).withEvidence(Arrays.asList(pom, vendored))
        .withMatchResponse(new MatchResponse(matches, ImmutableMap.<String, String>of())).build());
    assertTrue(out.contains(row("High Risk Vulnerabilities", "1")));
    // Limit -1 keeps trailing empty parts, so the number of parts minus one is the number of
    // occurrences.
    assertEquals(1, out.split("CVE-2020-1001", -1).length - 1);
  }

  @Test
  void aFailureComesOutAsRenderException() throws Exception {
    // Only the scan config is set; with no evidence or matches the renderer fails, and the failure
    // must surface as RenderException with the report-extraction message.
    ScanReport noMatches = new ScanReport.Builder()
        .withScanConfig(TestReports.report(PAID, VulnLevels.HIGH).build().getScanConfig()).build();
    RenderException e = assertThrows(RenderException.class, () -> render(noMatches));
    assertTrue(e.getMessage().startsWith("Project scanning completed successfully but an exception occurred "
        + "while extracting details for the report."));
  }
}
