/*
 * Runs the reporting end of a scan with the API's answer made up in code. A hand-built dependency
 * tree is turned into evidence, each piece of evidence is paired with an invented match, and the
 * matches, the evidence and a minimal configuration go into a report builder. The report is
 * printed by a summary renderer and then by a library list renderer. Last, a result value built
 * from the same report gives the message and the exit value. The steps must run in this order,
 * because the matches are built from the evidence objects and the report needs both.
 */
import com.google.common.collect.ImmutableMap;
import com.obbevia.api.data.LicenseData;
import com.obbevia.api.data.artifact.ArtifactComponent;
import com.obbevia.api.data.artifact.CVEStatus;
import com.obbevia.api.data.artifact.LibraryArtifactApiModel;
import com.obbevia.api.data.artifact.LibraryMatchWithArtifactsApiModel;
import com.obbevia.api.data.artifact.VersionRange;
import com.obbevia.api.data.evidence.Evidence;
import com.obbevia.api.data.evidence.LibraryInstanceModel;
import com.obbevia.api.data.evidence.LibraryModel;
import com.obbevia.api.data.evidence.LicenseInfoModel;
import com.obbevia.api.data.match.MatchResponse;
import com.obbevia.util.config.Commons.VulnLevels;
import com.obbevia.util.config.ScanConfig;
import com.obbevia.util.config.ScanResultsValue;
import com.obbevia.util.io.EvidenceUtils;
import com.obbevia.util.io.renderers.ListLibrariesRenderer;
import com.obbevia.util.io.renderers.ScanReport;
import com.obbevia.util.io.renderers.SummaryRenderer;
import com.srcclr.sdk.CoordinateType;
import com.srcclr.sdk.Coords;
import com.srcclr.sdk.LibraryGraph;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The library as the scanning agent uses it at the end of a scan: the collectors' dependency
 * graphs become evidence, the API's match response (here made up: jackson-databind is vulnerable)
 * and the settings make a report, which is printed; the exit value follows from it.
 */
public class ScanExample {

  /**
   * Builds one Maven node in compile scope, declared in pom.xml at the given line, with the given
   * nodes as its direct dependencies. Nesting calls gives a tree, and a call with no extra
   * arguments gives a leaf with an empty list.
   */
  static LibraryGraph library(String group, String artifact, String version, int line, LibraryGraph... directs) {
    Coords coords = new Coords(CoordinateType.MAVEN, group, artifact, version, "compile", null, null);
    return new LibraryGraph(coords, "pom.xml", line, null, null, null, Arrays.asList(directs));
  }

  public static void main(String[] args) throws Exception {
    LibraryGraph project = library("com.example", "shop", "1.0", 1,
        library("com.fasterxml.jackson.core", "jackson-databind", "2.9.8", 12,
            library("com.fasterxml.jackson.core", "jackson-core", "2.9.8", 12)),
        library("org.apache.commons", "commons-lang3", "3.8", 17));
    Collection<Evidence> evidence = EvidenceUtils.evidenceFromLibraryGraphs(Collections.singletonList(project));

    List<LibraryMatchWithArtifactsApiModel> matches = new ArrayList<>();
    // One counter gives each piece of evidence its ids. The instance, the vulnerability and the
    // library all take the current value, and only the library's id++ moves it on, so the first
    // match uses 1 and hash-1 and the next uses 2 and hash-2.
    long id = 1;
    for (Evidence e : evidence) {
      String name = e.getCoordinates().getCoordinate2();
      LibraryInstanceModel instance = new LibraryInstanceModel(id, "hash-" + id, e.getCoordinates().getVersion(),
          20000L, Collections.<LicenseInfoModel>emptyList());
      Set<LibraryArtifactApiModel> vulnerabilities = Collections.emptySet();
      // Only evidence whose coordinate2 is jackson-databind gets a vulnerability, with scores 8.1
      // and 9.8 and an update to 2.9.9. Every other match keeps the empty set rather than null.
      if (name.equals("jackson-databind")) {
        vulnerabilities = Collections.singleton(new LibraryArtifactApiModel(id, "Deserialization of untrusted data",
            CVEStatus.FINAL, "2019", "12384", 8.1f, 9.8f,
            Arrays.asList(new ArtifactComponent(Arrays.asList(new VersionRange("2.9.9"))))));
      }
      LibraryModel library = new LibraryModel(id++, name, e.getCoordinates().getCoordinate1(), Arrays.asList(instance));
      matches.add(new LibraryMatchWithArtifactsApiModel(library, vulnerabilities, e));
    }
    MatchResponse matchResponse = new MatchResponse(matches, ImmutableMap.<String, String>of());

    ScanConfig config = new ScanConfig.Builder()
        .withApiToken("example-token")
        .withScanID("example-scan")
        .withLicenseData(new LicenseData(null, null, null, false, null, ImmutableMap.<String, String>of()))
        .build();
    // The report gets the same evidence collection that the matches point to, so both describe
    // identical objects; HIGH is the fail-on level the report is built with.
    ScanReport report = new ScanReport.Builder()
        .withScanConfig(config)
        .withEvidence(evidence)
        .withMatchResponse(matchResponse)
        .withScanPath("/work/shop")
        .withCollectorsList(Arrays.asList("maven"))
        .withFailOn(VulnLevels.HIGH)
        .build();

    new SummaryRenderer("1.0", null, System.out, false, false).accept(report);
    new ListLibrariesRenderer(System.out).accept(report);
    ScanResultsValue result = new ScanResultsValue(report, ImmutableMap.<String, Object>of());
    System.out.println(result.getMessage());
    System.out.println("Exit value: " + result.getExitValue());
  }
}
