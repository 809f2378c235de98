/*
 * Prints a plain-text console summary of a finished scan as padded columns, optionally coloured
 * with ANSI escape sequences. accept first runs the two extract methods, which reset and refill
 * the instance fields (library id sets, severity-grouped vulnerability lists, license counters,
 * update-advice rows) from the ScanReport and the optional UpdateAdvisorReport. It then computes
 * one shared left-column width from that extracted state and passes it to every render method, so
 * all sections line up. On the OPEN plan only the summary and call-to-action sections print; other
 * plans also get library, vulnerable-method, security, vulnerability and license sections, plus
 * the optional issues, diff, unmatched and update-advisor sections. The extracted fields persist
 * between calls, so each accept overwrites the previous report's data.
 */
package com.obbevia.util.io.renderers;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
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
import com.obbevia.api.data.evidence.EvidenceType;
import com.obbevia.api.data.evidence.LibraryInstanceModel;
import com.obbevia.api.data.evidence.LibraryModel;
import com.obbevia.api.data.evidence.LicenseInfoModel;
import com.obbevia.api.data.match.MatchResponse;
import com.obbevia.api.data.match.ScanFinishUploadResponse;
import com.obbevia.api.data.methods.CallChainModel;
import com.obbevia.api.data.methods.CallSiteModel;
import com.obbevia.api.data.methods.InstanceVulnMethod;
import com.obbevia.api.data.methods.MethodCallData;
import com.obbevia.api.data.methods.MethodModel;
import com.obbevia.util.config.Commons.DependencyMode;
import com.obbevia.util.config.Commons.Severity;
import com.obbevia.util.config.ScanConfig;
import com.obbevia.util.config.UpdateAdvice;
import com.obbevia.util.config.UpdateAdvisorReport;

import java.io.PrintStream;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

import static com.google.common.base.Functions.identity;
import static com.obbevia.api.data.PlanType.OPEN;
import static com.obbevia.util.config.Commons.Severity.High;
import static com.obbevia.util.config.Commons.Severity.Low;
import static com.obbevia.util.config.Commons.Severity.Medium;
import static com.obbevia.util.config.Commons.determineDependencyMode;
import static com.obbevia.util.config.Commons.determineSeverity;

public class SummaryRenderer implements Renderer {

  // ANSI control sequences
  private static final char ESC             = '\u001b';
  /**
   * ANSI SGR sequences. The colour helpers wrap text as prefix + text + RESET, so styling never
   * leaks into the next column.
   */
  private static final String RESET           = ESC + "[0m";
  private static final String HIGH_INTENSITY  = ESC + "[1m";

  private static final String RED             = ESC + "[31;1m";
  private static final String GREEN           = ESC + "[32;1m";
  private static final String YELLOW          = ESC + "[33;1m";

  /**
   * Shared formatters for the summary row and the trial-expiry message. The first prints a 12-hour
   * clock with an AM/PM marker and a time zone.
   */
  private static final SimpleDateFormat SCAN_DATE_FORMAT   = new SimpleDateFormat("MMM dd yyyy hh:mmaa zzz");
  private static final SimpleDateFormat SHORT_DATE_FORMAT  = new SimpleDateFormat("MMMM dd"); // e.g. September 23
  /**
   * Extra padding after longest row item.
   */
  private static final int EXTRA_PADDING_AFTER_FIRST_COL = 10;

  /**
   * Sub-section titles. renderVulnerabilitiesSection also compares the current title against
   * PREMIUM_VULN_TITLE to choose which severity map to print.
   */
  private static final String PREMIUM_VULN_TITLE = "Vulnerabilities - Premium Data";
  private static final String PUBLIC_VULN_TITLE  = "Vulnerabilities - Public Data";

  /**
   * Shown in place of a value by getDataOrPaidFeatureLabelBasedOnPlanType whenever the plan is
   * OPEN.
   */
  private static final String PAID_FEATURE_TEXT  = "PRO only";

  /**
   * Colours the premium risk-label column, and only High, Medium and Low have entries. The
   * functions are inner classes that read withColor, which is why this map is an instance field
   * rather than static.
   */
  private final Map<Severity, Function<String, String>> colourerBySeverity = ImmutableMap.of(
    High,   new RedTextFunction(),
    Medium, new YellowTextFunction(),
    Low,    new BoldTextFunction()
  );

  /**
   * Stream to print the report to.
   */
  private final PrintStream out;

  private final String version;
  private final String latestVersion;
  /**
   * withColor gates every ANSI sequence. withPolicy switches the report link source to the upload
   * response and enables the Issues section.
   */
  private final boolean withColor;
  private final boolean withPolicy;

  /**
   * Fixed left-column labels. Every label length also feeds getLongestLeftColumnTextLength, so the
   * longest label (Libraries With Multiple Licenses, 32 characters) sets the minimum left-column
   * width, even in sections that never print that row.
   */
  private enum RowTitle {
    SCAN_ID_COLUMN("Scan ID"),
    SCAN_DATETIME_COLUMN("Scan Date & Time"),
    ACCOUNT_TYPE_COLUMN("Account type"),
    SCAN_ENGINE_COLUMN("Scan engine"),
    ANALYSIS_TIME_COLUMN("Analysis time"),
    USER_COLUMN("User"),
    PROJECT_COLUMN("Project"),
    PACKAGE_MANAGER_COLUMN("Package Manager(s)"),

    TOTAL_LIBRARIES("Total Libraries"),
    DIRECT_LIBRARIES("Direct Libraries"),
    TRANSITIVE_LIBRARIES("Transitive Libraries"),
    VULNERABLE_LIBRARIES("Vulnerable Libraries"),
    PROJECT_LIBRARY_CODE("Third Party Code"),
    UNMATCHED_LIBRARIES("Unmatched Libraries"),

    HIGH_RISK_VULNS("High Risk Vulnerabilities"),
    MEDIUM_RISK_VULNS("Medium Risk Vulnerabilities"),
    LOW_RISK_VULNS("Low Risk Vulnerabilities"),

    USING_VULN_METHODS("With Vulnerable Methods"),

    UNIQUE_LICENSES("Unique Library Licenses"),
    LIBS_USING_GPL("Libraries Using GPL"),
    LIBS_WITH_NO_LICENSE("Libraries With No License"),
    LIBS_WITH_MULTIPLE_LICENSES("Libraries With Multiple Licenses"),

    FULL_REPORT_DETAILS("Full Report Details"),
    WHY_THIS_MATTERS("Why This Matters");

    private final String label;

    RowTitle(String label) {
      this.label = label;
    }

    public String getLabel() {
      return label;
    }
  }

  /**
   * One vulnerability artifact tied to a display string of library name and version. equals and
   * hashCode use both, so the same artifact on two libraries is kept twice, while a repeat for the
   * same library is dropped by the contains check in extractVulnsDetails. compareTo orders by
   * artifact id only.
   */
  private static class LibraryInstanceArtifact implements Comparable<LibraryInstanceArtifact> {
    private static final String NO_CVE = "NO-CVE";
    private static final String CVE_FQNAME_FORMAT = "CVE-%s-%s";
    private final LibraryArtifactApiModel artifact;
    private final String library;

    LibraryInstanceArtifact(LibraryArtifactApiModel artifact, String libraryName, String libraryVersion) {
      this.artifact = artifact;
      this.library = libraryName + " " + libraryVersion;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      LibraryInstanceArtifact that = (LibraryInstanceArtifact) o;

      if (!artifact.equals(that.artifact)) return false;
      return library.equals(that.library);
    }

    @Override
    public int hashCode() {
      int result = artifact.hashCode();
      result = 31 * result + library.hashCode();
      return result;
    }

    @Override
    public int compareTo(@Nonnull LibraryInstanceArtifact o) {
      return artifact.getId().compareTo(o.artifact.getId());
    }

    /**
     * Left-column identifier for a vulnerability. NA status gives NO-CVE, and RESERVED gives the
     * status text followed by the formatted id in brackets. Any other status gives the plain id;
     * for example, year 2020 and digits 1234 yield CVE-2020-1234.
     */
    public String getFullyQualifiedCVEId() {
      if (artifact.getCveStatus() == CVEStatus.NA) {
        return NO_CVE;
      }

      if (artifact.getCveStatus() == CVEStatus.RESERVED) {
        return CVEStatus.RESERVED + " (" + String.format(CVE_FQNAME_FORMAT, artifact.getCveYear(), artifact.getCveDigits()) + ")";
      }

      return String.format(CVE_FQNAME_FORMAT, artifact.getCveYear(), artifact.getCveDigits());
    }
  }

  /**
   * Snapshot of one UpdateAdvice for the Update Advisor table. libraryName joins the advised
   * library's name and its current coordinate version with a space.
   */
  private static class UpdateAdvisorRowDetails {
    private final String libraryName;
    private final String updateToVersion;
    private final UpdateAdvice.BuildBreakingState buildBreakingState;

    UpdateAdvisorRowDetails(UpdateAdvice updateAdvice) {
      this.libraryName = updateAdvice.getLibraryName() + " " + updateAdvice.getEvidence().getCoordinates().getVersion();
      this.updateToVersion = updateAdvice.getUpdateToVersion();
      this.buildBreakingState = updateAdvice.getBuildBreakingState();
    }
  }

  /*
   * Data extracted from the report that we use to print a nice summary.
   */
  private final Set<Evidence> unmatchedEvidences = new HashSet<>();
  /**
   * Instance ids of every matched library that has exactly one instance; the set's size is the
   * Total Libraries figure. directLibs and transitiveLibs hold the same ids split by dependency
   * mode, and an id in BOTH mode sits in each.
   */
  private final Set<Long> libraryInstanceIdentifiers = new HashSet<>();
  private final Set<Long> transitiveLibs = new HashSet<>();
  private final Set<Long> directLibs = new HashSet<>();
  /**
   * Holds component ids, not instance ids, of libraries with at least one artifact. Each
   * extractVulnsDetails call replaces it with a new set.
   */
  private Set<Long> vulnerableLibraries;

  /**
   * Artifacts are split by CVE status: FINAL goes to publicDataBySeverity and every other status
   * goes to the premium map. extractVulnsDetails puts an empty list under every Severity, so
   * render code can call get and size without null checks.
   */
  private final Map<Severity, List<LibraryInstanceArtifact>> srcclrPremiumDataBySeverity = new EnumMap<>(Severity.class);
  private final Map<Severity, List<LibraryInstanceArtifact>> publicDataBySeverity = new EnumMap<>(Severity.class);

  private final Set<String> distinctLicenses = new HashSet<>();
  /**
   * gplCount counts matching license entries, not libraries. The other two counters count
   * libraries with zero licenses and with more than one.
   */
  private int gplCount;
  private int libsWithoutLicense;
  private int libsWithMultipleLicenses;

  /**
   * Sum of the known line counts of single-instance libraries; an instance with a null count adds
   * nothing.
   */
  private Long totalLocInAllLibs;
  private int vulnMethodCount;
  /**
   * Maps an instance's coordVersionHash to its component name and library version. The
   * vulnerable-methods table uses it to resolve each vulnerable method's library instance
   * reference.
   */
  private final Map<String, Pair<String, String>> compById = new HashMap<>();

  private List<UpdateAdvisorRowDetails> updateAdvisorRowDetailsList = new ArrayList<>();

  /**
   * accept sets these before extraction. Every extract and render method reads them, so none of
   * those methods can run before accept has set report.
   */
  private ScanReport report;
  private ScanConfig scanConfig;
  private PlanType planType;
  @Nullable
  private UpdateAdvisorReport updateAdvisorReport;

  /**
   * withColor is on when the JVM has an attached console or the system property force.ansi is
   * true. Policy mode is off.
   */
  public SummaryRenderer(String version, @Nullable String latestVersion, PrintStream out) {
    this(version, latestVersion, out, (null != System.console()) || Boolean.getBoolean("force.ansi"), false);
  }

  /**
   * Same colour detection as the three-argument constructor, with the policy flag supplied by the
   * caller.
   */
  public SummaryRenderer(String version, @Nullable String latestVersion, PrintStream out, boolean withPolicy) {
    this(version, latestVersion, out, (null != System.console()) || Boolean.getBoolean("force.ansi"), withPolicy);
  }

  public SummaryRenderer(String version, @Nullable String latestVersion, PrintStream out, boolean withColor, boolean withPolicy) {
    this.out = out;
    this.version = version;
    this.latestVersion = latestVersion;
    this.withColor = withColor;
    this.withPolicy = withPolicy;
  }

  @Override
  public void accept(ScanReport report) {
    accept(report, null);
  }

  /**
   * Extraction runs before anything is printed, so a failure there leaves no output, while a
   * failure during rendering may leave earlier sections already written to out. Each phase wraps
   * any exception in a RenderException whose message names the failing phase. A null
   * vulnerable-methods count is treated as zero, which later suppresses the Vulnerable Methods
   * section.
   */
  public void accept(ScanReport report, @Nullable UpdateAdvisorReport updateAdvisorReport) {
    this.report = report;
    this.updateAdvisorReport = updateAdvisorReport;
    this.scanConfig = this.report.getScanConfig();
    this.planType = scanConfig.getLicenseData().getPlanType();
    this.vulnMethodCount = this.report.getVulnerableMethods() == null ? 0 : this.report.getVulnerableMethods();

    try {
      extractVulnsDetails();
      extractUpdateAdvisorDetails();
    } catch (Exception e) {
      String msg = "Project scanning completed successfully but an exception occurred while extracting details for the report. The exception was:\n" + e.getMessage();
      throw new RenderException(msg, e);
    }

    try {
      // Computed once, after extraction, because it depends on the extracted CVE ids, unmatched
      // names and advisor rows. Every section then shares it so their left columns line up.
      int longestLeftColumnTextLength = getLongestLeftColumnTextLength();

      renderSummaryReportSection(longestLeftColumnTextLength);

      // A null planType also passes this test, so every section prints when the plan is unknown.
      if (planType != OPEN) {
        renderOpenSourceLibsSection(longestLeftColumnTextLength);

        if(report.shouldListUnmatched()) {
          renderUnmatchedLibrariesSection(longestLeftColumnTextLength);
        }

        renderVulnMethodsSection(longestLeftColumnTextLength);
        renderSecuritySection(longestLeftColumnTextLength);
        renderVulnerabilitiesSection(longestLeftColumnTextLength);
        renderLicensingSection(longestLeftColumnTextLength);

        // Issues appear only in policy mode and only when the upload response exists. The diff
        // needs both the show-diff flag and a diff response.
        if (withPolicy && report.getScanFinishUploadResponse() != null) {
          renderIssuesSection(report.getScanFinishUploadResponse());
        }

        if (report.shouldShowDiff() && report.getDiffResponse() != null) {
          renderDiffSection(longestLeftColumnTextLength, report.getDiffResponse());
        }

        if(updateAdvisorReport != null) {
          renderUpdateAdvisorSection(longestLeftColumnTextLength);
        }
      }

      // Printed on every plan.
      renderCallToActionSection(longestLeftColumnTextLength);
    } catch (Exception e) {
      String msg = "Project scanning completed successfully but an exception occurred while rendering the report. The exception was:\n" + e.getMessage();
      throw new RenderException(msg, e);
    }
  }

  /**
   * Prints fixed metadata rows. The scan engine cell is the version alone, or the version plus "
   * (latest X)" when latestVersion is not blank. Account type shows Unknown for a null plan, Hobby
   * for OPEN and the enum name otherwise. User comes from the JVM user.name property, not from the
   * scan config.
   */
  private void renderSummaryReportSection(int longestColumnText) {
    String SECTION_HEADER = "Summary Report";

    String scanId = scanConfig.getScanID();
    String scanDatetime = SCAN_DATE_FORMAT.format(scanConfig.getScanStart());
    String accountType = (planType == null ? "Unknown" : planType == OPEN ? "Hobby" : planType.name());
    // append the latest known version, if there is one
    String latestVersionText = StringUtils.isNotBlank(latestVersion) ? String.format(" (latest %s)", latestVersion) : "";
    String scanEngine = String.format("%s%s", version, latestVersionText);
    String analysisTime = report.getDuration() + " seconds";
    String username = System.getProperty("user.name");
    String project = report.getScanPath();
    String packageManager = Joiner.on(", ").join(report.getCollectorsList());

    out.println(bold(SECTION_HEADER));
    out.println(getColumnWithSpacesNeeded(longestColumnText, RowTitle.SCAN_ID_COLUMN.getLabel(), EXTRA_PADDING_AFTER_FIRST_COL) + scanId);
    out.println(getColumnWithSpacesNeeded(longestColumnText, RowTitle.SCAN_DATETIME_COLUMN.getLabel(), EXTRA_PADDING_AFTER_FIRST_COL) + scanDatetime);
    out.println(getColumnWithSpacesNeeded(longestColumnText, RowTitle.ACCOUNT_TYPE_COLUMN.getLabel(), EXTRA_PADDING_AFTER_FIRST_COL) + accountType);
    out.println(getColumnWithSpacesNeeded(longestColumnText, RowTitle.SCAN_ENGINE_COLUMN.getLabel(), EXTRA_PADDING_AFTER_FIRST_COL) + scanEngine);
    out.println(getColumnWithSpacesNeeded(longestColumnText, RowTitle.ANALYSIS_TIME_COLUMN.getLabel(), EXTRA_PADDING_AFTER_FIRST_COL) + analysisTime);
    out.println(getColumnWithSpacesNeeded(longestColumnText, RowTitle.USER_COLUMN.getLabel(), EXTRA_PADDING_AFTER_FIRST_COL) + username);
    out.println(getColumnWithSpacesNeeded(longestColumnText, RowTitle.PROJECT_COLUMN.getLabel(), EXTRA_PADDING_AFTER_FIRST_COL) + project);
    out.println(getColumnWithSpacesNeeded(longestColumnText, RowTitle.PACKAGE_MANAGER_COLUMN.getLabel(), EXTRA_PADDING_AFTER_FIRST_COL) + packageManager);

    out.println();
  }

  /**
   * Library counts come from the sets filled by extractVulnsDetails. The direct and transitive
   * counts pass through the paid-feature mask.
   */
  private void renderOpenSourceLibsSection(int longestColumnText) {
    String SECTION_HEADER = "Open-Source Libraries";

    int totalLibraries         = libraryInstanceIdentifiers.size();
    int directLibraries        = directLibs.size();
    int transitiveLibraries    = transitiveLibs.size();

    Long projectLOC = report.getLineCount();

    // FLOOR with #.# truncates to at most one decimal and drops a zero fraction. For example, 2000
    // library lines and 1000 project lines give 66.666… and print 66.6, while 3000 and 1000 print
    // 75.
    DecimalFormat atMostOneDecimalFormat = new DecimalFormat("#.#");
    atMostOneDecimalFormat.setRoundingMode(RoundingMode.FLOOR);

    String directLibsToDisplay      = getDataOrPaidFeatureLabelBasedOnPlanType(String.format("%d", directLibraries));
    String transitiveLibsToDisplay  = getDataOrPaidFeatureLabelBasedOnPlanType(String.format("%d", transitiveLibraries));

    out.println(bold(SECTION_HEADER));
    out.println(getColumnWithSpacesNeeded(longestColumnText, RowTitle.TOTAL_LIBRARIES.getLabel(), EXTRA_PADDING_AFTER_FIRST_COL) + String.format("%d", totalLibraries));
    out.println(getColumnWithSpacesNeeded(longestColumnText, RowTitle.DIRECT_LIBRARIES.getLabel(), EXTRA_PADDING_AFTER_FIRST_COL) + directLibsToDisplay);
    out.println(getColumnWithSpacesNeeded(longestColumnText, RowTitle.TRANSITIVE_LIBRARIES.getLabel(), EXTRA_PADDING_AFTER_FIRST_COL) + transitiveLibsToDisplay);
    out.println(getColumnWithSpacesNeeded(longestColumnText, RowTitle.VULNERABLE_LIBRARIES.getLabel(), EXTRA_PADDING_AFTER_FIRST_COL) + String.format("%d", vulnerableLibraries.size()) );

    if(projectLOC != null) {
      // The share of library lines in library plus project lines; a zero total gives 0 instead of
      // dividing by zero. The row is skipped when the report has no project line count.
      double projectLibraryCodePercentage = (totalLocInAllLibs + projectLOC) == 0 ? 0 : ((double) totalLocInAllLibs / (totalLocInAllLibs + projectLOC)) * 100;
      out.println(getColumnWithSpacesNeeded(longestColumnText, RowTitle.PROJECT_LIBRARY_CODE.getLabel(), EXTRA_PADDING_AFTER_FIRST_COL) + atMostOneDecimalFormat.format(projectLibraryCodePercentage) + "%");
    }

    // Uses the same flag that accept uses to decide whether to print the Unmatched Libraries
    // section.
    if(report.shouldListUnmatched()) {
      out.println(getColumnWithSpacesNeeded(longestColumnText, RowTitle.UNMATCHED_LIBRARIES.getLabel(), EXTRA_PADDING_AFTER_FIRST_COL) + String.format("%d", unmatchedEvidences.size()));
    }
    out.println();
  }

  /**
   * Each count adds the premium and public lists of one severity. After extraction both maps hold
   * a list for every Severity, so get never returns null here.
   */
  private void renderSecuritySection(int longestColumnText) {
    String SECTION_HEADER = "Security";

    int highRiskVulns     = srcclrPremiumDataBySeverity.get(High).size() + publicDataBySeverity.get(High).size();
    int mediumRiskVulns   = srcclrPremiumDataBySeverity.get(Medium).size() + publicDataBySeverity.get(Medium).size();
    int lowRiskVulns      = srcclrPremiumDataBySeverity.get(Low).size() + publicDataBySeverity.get(Low).size();

    String vulnMethodCountToDisplay = getDataOrPaidFeatureLabelBasedOnPlanType(String.format("%d", vulnMethodCount));

    out.println(bold(SECTION_HEADER));
    out.println(getColumnWithSpacesNeeded(longestColumnText, RowTitle.USING_VULN_METHODS.getLabel(), EXTRA_PADDING_AFTER_FIRST_COL) + vulnMethodCountToDisplay);
    out.println(getColumnWithSpacesNeeded(longestColumnText, RowTitle.HIGH_RISK_VULNS.getLabel(), EXTRA_PADDING_AFTER_FIRST_COL) + String.format("%d", highRiskVulns));
    out.println(getColumnWithSpacesNeeded(longestColumnText, RowTitle.MEDIUM_RISK_VULNS.getLabel(), EXTRA_PADDING_AFTER_FIRST_COL) + String.format("%d", mediumRiskVulns));
    out.println(getColumnWithSpacesNeeded(longestColumnText, RowTitle.LOW_RISK_VULNS.getLabel(), EXTRA_PADDING_AFTER_FIRST_COL) + String.format("%d", lowRiskVulns));

    out.println();
  }

  /**
   * The heading count comes from the report's vulnerable-method total, while the table rows come
   * from the detailed list, so the two can differ. A null list prints the heading with no table.
   */
  private void renderVulnMethodsSection(int longestColumnText) {
    if (vulnMethodCount < 1) { return; }

    List<InstanceVulnMethod> vulnMethods = report.getVulnMethods();
    String SECTION_HEADER = "Vulnerable Methods";

    out.println(bold(SECTION_HEADER));
    // %,d uses locale grouping (1234 prints as 1,234 in an English locale), and the noun is
    // singular only for exactly one.
    out.printf("%,d vulnerable %s can be reached via the code's call graph%n", vulnMethodCount, vulnMethodCount == 1 ? "method" : "methods");
    out.println();

    // Three parallel lists: index i across them forms one table row, so each list must get exactly
    // one add per row.
    List<String> sourceNames = new ArrayList<>(vulnMethodCount);
    List<String> methodNames = new ArrayList<>(vulnMethodCount);
    List<String> libraryNames = new ArrayList<>(vulnMethodCount);

    if (vulnMethods != null) {
      for (InstanceVulnMethod vulnMethod : vulnMethods) {
        String libraryInstanceRef = vulnMethod.getLibraryInstanceRef();
        for ( MethodCallData mcd : vulnMethod.getMethods() ) {
          MethodModel method = mcd.getMethod();
          // Each call chain contributes one row, built from its first call site only; an empty
          // chain contributes nothing.
          for( CallChainModel ccm : mcd ) {
            Iterator<CallSiteModel> it = ccm.iterator();
            if( it.hasNext() ) {
              CallSiteModel callSite = it.next();
              MethodModel caller = callSite.getCaller();
              String moduleName = Strings.nullToEmpty(caller.getModuleName());
              String callerMethodName = Strings.nullToEmpty(caller.getMethodName());
              // Keeps the text after the last slash, so a/b/Foo becomes Foo. A name with no slash
              // does not match the pattern and stays as it is.
              String simpleCallerClass = Strings.nullToEmpty(caller.getClassName())
                      .replaceFirst(".*?/([^/]+)$", "$1");

              StringBuilder sb = new StringBuilder();

              if (!moduleName.isEmpty()) {
                sb.append(moduleName);
                if (!simpleCallerClass.isEmpty()) {
                  sb.append(" ");
                }
              }
              if (!simpleCallerClass.isEmpty()) {
                sb.append(simpleCallerClass);
              }
              if (!callerMethodName.isEmpty()) {
                sb.append(".").append(callerMethodName);
              }
              int lineNumber = callSite.getLineNumber();
              if (lineNumber > 0) {
                sb.append(" [line ").append(lineNumber).append("]");
              }

              sourceNames.add(sb.toString());
              methodNames.add(Strings.nullToEmpty(method.getMethodName()));
              // A reference that is missing from compById leaves the Library cell empty. This
              // happens, for example, when the library was skipped for having several instances.
              Pair<String, String> affectedComponent = compById.get(libraryInstanceRef);
              String libraryName = affectedComponent != null
                  ? String.format("%s : %s", affectedComponent.getLeft(), affectedComponent.getRight())
                  : "";
              libraryNames.add(libraryName);
            }
          }
        }
      }


      String method_header = "Method Name";
      // The source column is at least as wide as the shared left column, so it aligns with other
      // sections, and the method column is at least as wide as its header. Both widths cover every
      // cell, which keeps getColumnWithSpacesNeeded's assertion true.
      int longestSource = Math.max( maxLength(sourceNames), longestColumnText );
      int longestMethod = Math.max( maxLength(methodNames), method_header.length() );

      out.print(getColumnWithSpacesNeeded(longestSource, "Call Source", EXTRA_PADDING_AFTER_FIRST_COL));
      out.print(getColumnWithSpacesNeeded(longestMethod, method_header, 5));
      out.println("Library");

      for (int i=0; i<sourceNames.size(); i++) {
        out.print(getColumnWithSpacesNeeded(longestSource, sourceNames.get(i), EXTRA_PADDING_AFTER_FIRST_COL));
        out.print(getColumnWithSpacesNeeded(longestMethod, methodNames.get(i), 5));
        out.println(libraryNames.get(i));
      }
    }

    out.println();
  }

  /**
   * Evidences are split into two listings. Those with no coordinates but at least one evidence
   * path are listed by their first file path, and those with coordinates become table rows; an
   * evidence with neither is only counted.
   */
  private void renderUnmatchedLibrariesSection(int longestColumnText) {
    String SECTION_HEADER = "Unmatched Libraries";

    out.println(bold(SECTION_HEADER));

    if (unmatchedEvidences.isEmpty()) {
      out.println("No unmatched libraries.");
      out.println();
      return;
    }

    List<String> unmatchedFiles = new LinkedList<>();
    for(Evidence e : unmatchedEvidences) {
      if(e.getCoordinates() == null && !e.getEvidencePaths().isEmpty()) {
        unmatchedFiles.add(e.getEvidencePaths().get(0).getFilePath());
      }
    }

    int unmatchedCount = unmatchedEvidences.size();

    List<String> libraryNames   = new ArrayList<>(unmatchedCount);
    List<String> versions       = new ArrayList<>(unmatchedCount);
    List<String> commitHashes   = new ArrayList<>(unmatchedCount);

    // The Commit Hash header is printed only if some row has a hash; rows without one get an empty
    // cell.
    boolean hasCommitHash = false;
    for (Evidence evidence : unmatchedEvidences) {
      Coordinates coordinates = evidence.getCoordinates();
      if(coordinates == null) {
        continue;
      }

      // The name is coordinate1, or coordinate1:coordinate2 when the second coordinate exists.
      // getLongestLeftColumnTextLength measures these names the same way.
      String libraryName = (coordinates.getCoordinate2() == null) ?
          coordinates.getCoordinate1() : String.format("%s:%s", coordinates.getCoordinate1(), coordinates.getCoordinate2());
      String commitHash = "";
      if(evidence.getCommitHash() != null) {
        hasCommitHash = true;
        commitHash = evidence.getCommitHash();
      }

      libraryNames.add(libraryName);
      String version = coordinates.getVersion();
      versions.add(Strings.nullToEmpty(version));
      commitHashes.add(commitHash);
    }

    String libraryNameHeader = "Library";
    String versionHeader = "Version";
    String commitHashHeader = "Commit Hash";
    // Using the shared width as the floor keeps every name within longestName, because
    // getLongestLeftColumnTextLength already measured these same names.
    int longestName = Math.max( maxLength(libraryNames), longestColumnText );
    int longestVersion = Math.max( maxLength(versions), versionHeader.length() );

    // True when at least one evidence did not go into the file list, meaning it had coordinates or
    // had neither coordinates nor paths. Only then is the table header printed.
    if(unmatchedCount > unmatchedFiles.size()) {
      out.print(getColumnWithSpacesNeeded(longestName, libraryNameHeader, EXTRA_PADDING_AFTER_FIRST_COL));
      out.print(getColumnWithSpacesNeeded(longestVersion, versionHeader, 5));
      if (hasCommitHash) {
        out.println(commitHashHeader);
      } else {
        out.println();
      }

      for (int i = 0; i < libraryNames.size(); i++) {
        out.print(getColumnWithSpacesNeeded(longestName, libraryNames.get(i), EXTRA_PADDING_AFTER_FIRST_COL));
        out.print(getColumnWithSpacesNeeded(longestVersion, versions.get(i), 5));
        out.println(commitHashes.get(i));
      }
    }

    if(!unmatchedFiles.isEmpty()) {
      out.println("\nUnmatched Files");

      for(String filename : unmatchedFiles) {
        out.println(filename);
      }
    }

    out.println();
  }

  /**
   * Prints public data before premium data and skips a group whose lists are all empty. Within
   * each group, rows follow the reverse of Severity's declaration order. The columns are
   * identifier, risk label, title and library.
   */
  private void renderVulnerabilitiesSection(int longestColumnText) {
    String[] subSections = new String[] {
      PUBLIC_VULN_TITLE,
      PREMIUM_VULN_TITLE
    };

    Map<Severity, String> riskLabels = ImmutableMap.of(
      High, "High Risk",
      Medium, "Medium Risk",
      Low, "Low Risk"
    );

    // "Medium Risk" is the longest of the three risk labels, at 11 characters.
    int longestRiskLabelLength = "Medium Risk".length();

    // One title width covers both groups, so the library column lines up across sub-sections.
    int longestTitle = 0;
    for (Severity severityValue :  Severity.values() ) {
      for (LibraryInstanceArtifact libInstanceArtifact : srcclrPremiumDataBySeverity.get(severityValue) ) {
        longestTitle = Math.max(longestTitle, libInstanceArtifact.artifact.getTitle().length());
      }
      for (LibraryInstanceArtifact libInstanceArtifact : publicDataBySeverity.get(severityValue) ) {
        longestTitle = Math.max(longestTitle, libInstanceArtifact.artifact.getTitle().length());
      }
    }

    for (String subSection : subSections) {
      Map<Severity, List<LibraryInstanceArtifact>> groupChosen = subSection.equals(PREMIUM_VULN_TITLE) ? srcclrPremiumDataBySeverity : publicDataBySeverity;

      boolean isEmpty = true;
      for (Severity sev : groupChosen.keySet()) {
        if (!groupChosen.get(sev).isEmpty()) {
          isEmpty = false;
          break;
        }
      }
      if (isEmpty) {
        continue;
      }

      out.println(bold(subSection));

      // Arrays.asList returns a fixed-size list, but reverse still works because it only swaps
      // elements.
      List<Severity> sevList = Arrays.asList(Severity.values());
      Collections.reverse(sevList);
      if( groupChosen == publicDataBySeverity ) {
        for( Severity severityValue : sevList ) {
          List<LibraryInstanceArtifact> artifactList = groupChosen.get(severityValue);
          for (LibraryInstanceArtifact libInstanceArtifact : artifactList) {
            out.print(getColumnWithSpacesNeeded(longestColumnText, libInstanceArtifact.getFullyQualifiedCVEId(), EXTRA_PADDING_AFTER_FIRST_COL));
            out.print(getColumnWithSpacesNeeded(longestRiskLabelLength, riskLabels.get(severityValue), 5));
            out.print(getColumnWithSpacesNeeded(longestTitle, libInstanceArtifact.artifact.getTitle(), 5));
            out.print(libInstanceArtifact.library);
            out.println();
          }
        }
      } else {
        // Premium Data only
        for( Severity severityValue : sevList ) {
          List<LibraryInstanceArtifact> artifactList = groupChosen.get(severityValue);
          // Only High, Medium and Low have a colour function in colourerBySeverity.
          Function<String, String> textFunction = colourerBySeverity.get(severityValue);
          for ( LibraryInstanceArtifact libInstanceArtifact : artifactList ) {
            String cveToDisplay = getDataOrPaidFeatureLabelBasedOnPlanType(libInstanceArtifact.getFullyQualifiedCVEId());
            String artifactTitleToDisplay = getDataOrPaidFeatureLabelBasedOnPlanType(libInstanceArtifact.artifact.getTitle());
            String libraryToDisplay = getDataOrPaidFeatureLabelBasedOnPlanType(libInstanceArtifact.library);

            out.print(getColumnWithSpacesNeeded(longestColumnText, cveToDisplay, EXTRA_PADDING_AFTER_FIRST_COL));
            // Padding is applied before colouring, so the invisible escape characters do not count
            // toward the column width.
            out.print(textFunction.apply(getColumnWithSpacesNeeded(longestRiskLabelLength, riskLabels.get(severityValue), 5)));
            out.print(getColumnWithSpacesNeeded(longestTitle, artifactTitleToDisplay, 5));
            out.print(libraryToDisplay);
            out.println();
          }
        }
      }
      out.println();
    }
  }

  /**
   * Prints the branch pair, then eight labelled lists. Each label is pre-padded to the shared
   * left-column width, so printList can indent later items under the first. Added vulnerabilities
   * and issues are red and removed ones green; library and license changes are not coloured.
   */
  private void renderDiffSection(int longestColumnText, DiffResponse diff) {
    String SECTION_HEADER = "Diff";

    String baseBranch = diff.getDiffQuery().getBaseBranch();
    String currentBranch = diff.getDiffQuery().getCurrentBranch();

    String libsAdded                  = getColumnWithSpacesNeeded(longestColumnText, "Libraries added", EXTRA_PADDING_AFTER_FIRST_COL);
    String libsRemoved                = getColumnWithSpacesNeeded(longestColumnText, "Libraries removed", EXTRA_PADDING_AFTER_FIRST_COL);
    String vulnsAdded                 = getColumnWithSpacesNeeded(longestColumnText, "Vulnerabilities added", EXTRA_PADDING_AFTER_FIRST_COL);
    String vulnsRemoved               = getColumnWithSpacesNeeded(longestColumnText, "Vulnerabilities removed", EXTRA_PADDING_AFTER_FIRST_COL);
    String issuesAdded                = getColumnWithSpacesNeeded(longestColumnText, "Issues added", EXTRA_PADDING_AFTER_FIRST_COL);
    String issuesRemoved              = getColumnWithSpacesNeeded(longestColumnText, "Issues removed", EXTRA_PADDING_AFTER_FIRST_COL);
    String licensesAdded              = getColumnWithSpacesNeeded(longestColumnText, "Licenses added", EXTRA_PADDING_AFTER_FIRST_COL);
    String licensesRemoved            = getColumnWithSpacesNeeded(longestColumnText, "Licenses removed", EXTRA_PADDING_AFTER_FIRST_COL);

    out.println(bold(SECTION_HEADER));
    out.println(getColumnWithSpacesNeeded(longestColumnText, "Branches", EXTRA_PADDING_AFTER_FIRST_COL) +
      String.format("%s (current) against %s (base)", currentBranch, baseBranch));

    RedTextFunction red     = new RedTextFunction();
    GreenTextFunction green = new GreenTextFunction();

    // Issue strings are built first so printList can treat them like any other collection, passing
    // them through identity.
    List<String> fixedIssues        = printFixedIssues(diff);
    List<String> introducedIssues   = printIntroducedIssues(diff);

    printList(libsAdded,        diff.getLibrariesAdded(),           diffLibraryPrinter, null, out);
    printList(libsRemoved,      diff.getLibrariesRemoved(),         diffLibraryPrinter, null, out);
    printList(vulnsAdded,       diff.getVulnerabilitiesAdded(),     diffVulnPrinter,    red, out);
    printList(vulnsRemoved,     diff.getVulnerabilitiesRemoved(),   diffVulnPrinter,    green, out);
    printList(issuesAdded,      introducedIssues,                   identity(),         red, out);
    printList(issuesRemoved,    fixedIssues,                        identity(),         green, out);
    printList(licensesAdded,    diff.getLicensesAdded(),            diffLicensePrinter, null, out);
    printList(licensesRemoved,  diff.getLicensesRemoved(),          diffLicensePrinter, null, out);

    out.println();
  }

  /**
   * Rows arrive already sorted by build-breaking state. The left column reuses the shared width,
   * which already accounts for every advisor library name, so no row overflows it.
   */
  private void renderUpdateAdvisorSection(int longestLeftColumnTextLength) {
    String SECTION_HEADER = "Update Advisor";
    String libraryNameLabel = "Library Name & Version";
    String updateVersionLabel = "Safe Version";
    String verifiedLabel = "Breaking Update";

    out.println(bold(SECTION_HEADER));

    if (updateAdvisorRowDetailsList.isEmpty()) {
      out.println("No results from Update Advisor.");
      out.println();
      return;
    }

    int secondColumnPad = 5;
    // Width of the Safe Version column: the longest updateToVersion, but never less than the
    // 12-character header.
    int longestUpdateToVersionLength = 0;

    for (UpdateAdvisorRowDetails updateAdvisorRowDetails : updateAdvisorRowDetailsList) {
      int versionLength = updateAdvisorRowDetails.updateToVersion.length();
      longestUpdateToVersionLength = versionLength > longestUpdateToVersionLength ? versionLength : longestUpdateToVersionLength;
    }
    longestUpdateToVersionLength = Math.max(updateVersionLabel.length(), longestUpdateToVersionLength);

    out.print(getColumnWithSpacesNeeded(longestLeftColumnTextLength, libraryNameLabel, EXTRA_PADDING_AFTER_FIRST_COL));
    out.print(getColumnWithSpacesNeeded(longestUpdateToVersionLength, updateVersionLabel, secondColumnPad));
    out.println(verifiedLabel);

    for (UpdateAdvisorRowDetails updateAdvisorRowDetails : updateAdvisorRowDetailsList) {
      out.print(getColumnWithSpacesNeeded(longestLeftColumnTextLength, updateAdvisorRowDetails.libraryName, EXTRA_PADDING_AFTER_FIRST_COL));
      out.print(getColumnWithSpacesNeeded(longestUpdateToVersionLength, updateAdvisorRowDetails.updateToVersion, secondColumnPad));
      out.println(updateAdvisorRowDetails.buildBreakingState.getText());
    }
    out.println();
  }

  /**
   * Prints the first item after prefix and each later item under it, indented by prefix.length()
   * spaces; an empty collection prints the prefix followed by None. highlight may be null for
   * uncoloured output. It is applied after toString, so the colour wraps the whole item.
   */
  private <T> void printList(String prefix, Collection<T> things, Function<T, String> toString, Function<String, String> highlight, PrintStream out) {
    if(things.isEmpty()) {
      out.printf("%s%s\n", prefix, "None");
    } else {
      Iterator<T> it = things.iterator();

      T	first	= it.next();

      String item = toString.apply(first);
      if (highlight != null) item = highlight.apply(item);

      out.printf("%s%s\n", prefix, item);

      String  padding	= spaces( prefix.length() );
      while (it.hasNext()) {
        item = toString.apply( it.next() );
        if (highlight != null) item = highlight.apply(item);
        out.printf("%s%s\n", padding, item);
      }
    }
  }

  /**
   * n must not be negative, or the array allocation throws NegativeArraySizeException.
   */
  private static String spaces(int n) {
    char[] chars = new char[n];
    Arrays.fill(chars, ' ');
    return new String(chars);
  }

  /**
   * The unique license count is shown unmasked, while the three per-library counters pass through
   * the paid-feature mask.
   */
  private void renderLicensingSection(int longestColumnText) {
    String SECTION_HEADER = "Licenses";

    String gplCountToDisplay                  = getDataOrPaidFeatureLabelBasedOnPlanType(String.format("%d", gplCount));
    String libsWithNoLicenseToDisplay         = getDataOrPaidFeatureLabelBasedOnPlanType(String.format("%d", libsWithoutLicense));
    String libsWithMultipleLicensesToDisplay  = getDataOrPaidFeatureLabelBasedOnPlanType(String.format("%d", libsWithMultipleLicenses));

    out.println(bold(SECTION_HEADER));
    out.println(getColumnWithSpacesNeeded(longestColumnText, RowTitle.UNIQUE_LICENSES.getLabel(), EXTRA_PADDING_AFTER_FIRST_COL) + String.format("%d", distinctLicenses.size()));
    out.println(getColumnWithSpacesNeeded(longestColumnText, RowTitle.LIBS_USING_GPL.getLabel(), EXTRA_PADDING_AFTER_FIRST_COL) + gplCountToDisplay);
    out.println(getColumnWithSpacesNeeded(longestColumnText, RowTitle.LIBS_WITH_NO_LICENSE.getLabel(), EXTRA_PADDING_AFTER_FIRST_COL) + libsWithNoLicenseToDisplay);
    out.println(getColumnWithSpacesNeeded(longestColumnText, RowTitle.LIBS_WITH_MULTIPLE_LICENSES.getLabel(), EXTRA_PADDING_AFTER_FIRST_COL) + libsWithMultipleLicensesToDisplay);
    out.println();
  }

  /**
   * Prints the server-supplied issue text verbatim. When that text is blank it prints nothing, not
   * even the header.
   */
  private void renderIssuesSection(ScanFinishUploadResponse scanFinishUploadResponse) {
    String SECTION_HEADER = "Issues";
    String issues = scanFinishUploadResponse.getIssues();
    if (StringUtils.isNotBlank(issues)) {
      out.println(bold(SECTION_HEADER));
      out.println(issues);
      out.println();
    }
  }

  /**
   * In policy mode the report link comes from the upload response, and an absent response gives no
   * link; otherwise it comes from the match response. The upgrade link falls back from the license
   * data to the match response, then to a fixed pricing address. OPEN users always get the feature
   * list, and other plans get a message only while the trial end date is in the future.
   */
  private void renderCallToActionSection(int longestColumnText){
    String reportLink;

    if (withPolicy) {
      ScanFinishUploadResponse scanFinishUploadResponse = report.getScanFinishUploadResponse();
      reportLink = scanFinishUploadResponse != null ? scanFinishUploadResponse.getLink("html") : null;
    } else {
      reportLink = report.getMatchResponse().getLink("html");
    }

    LicenseData licenseData = scanConfig.getLicenseData();

    if (reportLink != null && !reportLink.isEmpty()) {
      out.println(getColumnWithSpacesNeeded(longestColumnText, RowTitle.FULL_REPORT_DETAILS.getLabel(), EXTRA_PADDING_AFTER_FIRST_COL) + reportLink);
      out.println();
    }

    String upgradeLink = licenseData.getLink("upgrade");

    if (Strings.isNullOrEmpty(upgradeLink)) {
      upgradeLink = report.getMatchResponse().getLink("upgrade");
    }

    if (Strings.isNullOrEmpty(upgradeLink)) {
      upgradeLink = "https://www.obbevia.com/pricing";
    }

    if (planType == OPEN) {
      String indentation = "   * ";

      out.println(bold("You are using our free Hobby plan. Upgrade today to access the following premium features:\n"));
      out.println(indentation + "Higher scan counts");
      out.println(indentation + "Access to premium ObbeVia vulnerability data");
      out.println(indentation + "Reduce false positives with vulnerable methods");
      out.println(indentation + "Access to previous scan results with project history");
      out.println(indentation + "Integrations with developer tools like JIRA and GitHub Issues");
      out.println(indentation + "Automate your CI workflow with instant insights right in the agent");
      out.println(indentation + "And more");

      // Trial-eligible users are offered a trial and others an upgrade, both at the same link.
      if (licenseData.getCanTrial()) {
        out.println("\nStart your free trial at " + upgradeLink);
      } else {
        out.println("\nUpgrade now at " + upgradeLink);
      }

      out.println();
    } else if (planIsOnTrial(licenseData.getTrialEndDate())) {
      String callToAction = String.format("Your trial expires on %s, upgrade to a Pro Plan today!", SHORT_DATE_FORMAT.format(licenseData.getTrialEndDate()));
      out.println(bold(callToAction));
      out.println("Upgrade now at " + upgradeLink);
      out.println();
    }
  }

  /**
   * Rebuilds every extracted field from the match response. Components with no match go to
   * unmatchedEvidences, and components without exactly one instance are skipped, so they appear in
   * no count. Each remaining instance adds its id, lines, licenses and artifacts, and goes into
   * the direct and/or transitive set according to its evidence's dependency mode.
   */
  public void extractVulnsDetails() {
    MatchResponse matchResponse = report.getMatchResponse();

    // Maps the lower-cased coordinate1 of each commit-type evidence to its commit hash, used below
    // to replace a HEAD version with an abbreviated hash. A later evidence with the same key
    // overwrites an earlier one.
    Map<String, String> evidenceMatchedByCommitAndCommitHash = new HashMap<>();
    for(Evidence matchedEvidence : report.getEvidence()) {
      if(matchedEvidence.getEvidenceType().equals(EvidenceType.COMMIT)) {
        evidenceMatchedByCommitAndCommitHash.put(matchedEvidence.getCoordinates().getCoordinate1().toLowerCase(), matchedEvidence.getCommitHash());
      }
    }

    // Clearing first lets the same renderer be reused across accept calls without carrying over
    // counts.
    unmatchedEvidences.clear();

    libraryInstanceIdentifiers.clear();
    directLibs.clear();
    transitiveLibs.clear();
    distinctLicenses.clear();
    compById.clear();

    srcclrPremiumDataBySeverity.clear();
    publicDataBySeverity.clear();
    // Seeds an empty list for every Severity in both maps. The render methods and the width
    // calculation rely on get never returning null.
    for (Severity severityValue : Severity.values()) {
      srcclrPremiumDataBySeverity.put(severityValue, new ArrayList<LibraryInstanceArtifact>());
      publicDataBySeverity.put(severityValue, new ArrayList<LibraryInstanceArtifact>());
    }

    vulnerableLibraries = new HashSet<>();
    gplCount = 0;
    libsWithoutLicense = 0;
    libsWithMultipleLicenses = 0;
    totalLocInAllLibs = 0L;

    for (LibraryMatchWithArtifactsApiModel libWithArt : matchResponse.getComponents()) {
      LibraryModel component = libWithArt.getComponent();
      boolean isUnmatched = (component == null);

      if (isUnmatched) {
        unmatchedEvidences.add(libWithArt.getEvidence());
        continue;
      }

      LibraryInstanceModel inst = getOnlyInstance(component);
      if (inst == null) { continue;}

      compById.put(inst.getCoordVersionHash(), Pair.of(component.getName(), inst.getLibraryVersion()));

      Set<LibraryArtifactApiModel> artifacts = libWithArt.getArtifacts();
      // Keyed by component id, so a component counts once as vulnerable however many artifacts it
      // has.
      if (!artifacts.isEmpty()) vulnerableLibraries.add(component.getId());

      Long instId = inst.getId();
      libraryInstanceIdentifiers.add(instId);

      if (inst.getLineCount() != null) totalLocInAllLibs = totalLocInAllLibs + inst.getLineCount();

      Collection<LicenseInfoModel> licenses = inst.getLicenseInfoModels();

      if (licenses.isEmpty()) libsWithoutLicense++;
      if (licenses.size() > 1) libsWithMultipleLicenses++;

      for (LicenseInfoModel license : licenses) {
        distinctLicenses.add(license.getName().name());
        // Matches license enum names that contain GPL or AGPL at a word start. A name such as
        // GPL30 or AGPL matches, but LGPL does not, because no word boundary precedes its G. The
        // count grows once per matching license, so one library can add more than one.
        if (license.getName().name().matches(".*\\bA?GPL.*")) {
          gplCount++;
        }
      }

      for (LibraryArtifactApiModel artifact : artifacts) {
        Severity severity = determineSeverity(artifact);

        // Only FINAL CVE status counts as public data; NA, RESERVED and any other status go to the
        // premium map.
        boolean vulnIsPublic = isVulnPublic(artifact.getCveStatus());
        Map<Severity, List<LibraryInstanceArtifact>> groupChosen = null;
        if (vulnIsPublic) {
          groupChosen = publicDataBySeverity;
        } else {
          groupChosen = srcclrPremiumDataBySeverity;
        }
        List<LibraryInstanceArtifact> artifactsForSeverity = groupChosen.get(severity);

        String versionToDisplay;
        // A HEAD version is shown as the matching commit hash cut to its first seven characters
        // plus "...", and a hash shorter than seven is shown whole. Without a matching commit
        // evidence, HEAD stays as the version.
        if (inst.getLibraryVersion().equalsIgnoreCase("HEAD")) {
          String key = component.getCoordinate1().toLowerCase();
          if (evidenceMatchedByCommitAndCommitHash.containsKey(key)) {
            String commitHash = evidenceMatchedByCommitAndCommitHash.get(key);
            versionToDisplay = commitHash.length() >= 7
              ? commitHash.substring(0, 7).concat("...")
              : commitHash;
          } else {
            versionToDisplay = inst.getLibraryVersion();
          }
        } else {
          versionToDisplay = inst.getLibraryVersion();
        }

        LibraryInstanceArtifact libraryInstanceArtifact = new LibraryInstanceArtifact(artifact, component.getName(), versionToDisplay);

        // contains uses the equals defined on artifact plus display string, so duplicates within
        // one severity list are dropped; it is a linear scan of the list.
        if (!artifactsForSeverity.contains(libraryInstanceArtifact)) {
          artifactsForSeverity.add(libraryInstanceArtifact);
        }
      }

      Evidence evidence = libWithArt.getEvidence();
      DependencyMode dependencyMode = determineDependencyMode(evidence);

      // Modes other than DIRECT, TRANSITIVE and BOTH leave the instance in neither set, though it
      // still counts toward the total.
      if( dependencyMode == DependencyMode.DIRECT ) {
        directLibs.add(instId);
      } else if ( dependencyMode == DependencyMode.TRANSITIVE ) {
        transitiveLibs.add(instId);
      } else if ( dependencyMode == DependencyMode.BOTH ) {
        directLibs.add(instId);
        transitiveLibs.add(instId);
      }
    }
  }

  /**
   * Rebuilds the advisor rows from updateAdvisorReport, or leaves them empty when there is none,
   * then sorts them by BuildBreakingState declaration order. List.sort is stable, so advices
   * sharing a state keep their report order.
   */
  public void extractUpdateAdvisorDetails() {
    updateAdvisorRowDetailsList.clear();
    if (updateAdvisorReport != null) {
      for (UpdateAdvice updateAdvice : updateAdvisorReport.getUpdateAdvices()) {
        updateAdvisorRowDetailsList.add(new UpdateAdvisorRowDetails(updateAdvice));
      }
    }
    updateAdvisorRowDetailsList.sort(Comparator.comparingInt(o -> o.buildBreakingState.ordinal()));
  }

  /**
   * Width of the shared left column: the longest of all RowTitle labels, every CVE identifier in
   * both severity maps, unmatched library names (only when they will be listed) and advisor
   * library names. The labels alone reach 32 characters, so the result is never below that. It
   * must run after both extract methods.
   */
  private int getLongestLeftColumnTextLength() {
    int longestCveTextLength = 0;

    for (Severity severityValue : Severity.values()) {
      List<LibraryInstanceArtifact> premiumArtifactList = srcclrPremiumDataBySeverity.get(severityValue);
      List<LibraryInstanceArtifact> publicArtifactList = publicDataBySeverity.get(severityValue);

      for (LibraryInstanceArtifact libInstanceArtifact : premiumArtifactList) {
        if (libInstanceArtifact.getFullyQualifiedCVEId().length() > longestCveTextLength) {
          longestCveTextLength = libInstanceArtifact.getFullyQualifiedCVEId().length();
        }
      }

      for (LibraryInstanceArtifact libInstanceArtifact : publicArtifactList) {
        if (libInstanceArtifact.getFullyQualifiedCVEId().length() > longestCveTextLength) {
          longestCveTextLength = libInstanceArtifact.getFullyQualifiedCVEId().length();
        }
      }
    }

    List<Integer> textLengths = new ArrayList<>(RowTitle.values().length + 1);

    for (RowTitle title : RowTitle.values()) {
      textLengths.add(title.getLabel().length());
    }

    textLengths.add(longestCveTextLength);

    if (report.shouldListUnmatched()) {
      for (Evidence unmatchedEvidence : unmatchedEvidences) {
        Coordinates coordinates = unmatchedEvidence.getCoordinates();
        if(coordinates != null) {
          String libraryName = (coordinates.getCoordinate2() == null) ?
              coordinates.getCoordinate1() : String.format("%s:%s", coordinates.getCoordinate1(), coordinates.getCoordinate2());
          textLengths.add(libraryName.length());
        }
      }
    }

    int longestAdvisorLibraryNameLength = 0;
    for (UpdateAdvisorRowDetails updateAdvisorRowDetails : updateAdvisorRowDetailsList) {
      int l = updateAdvisorRowDetails.libraryName.length();
      longestAdvisorLibraryNameLength = l > longestAdvisorLibraryNameLength ? l : longestAdvisorLibraryNameLength;
    }
    textLengths.add(longestAdvisorLibraryNameLength);

    return Collections.max(textLengths);
  }

  /**
   * Returns the sole instance, or null when a component has zero or several instances, which makes
   * extractVulnsDetails skip it.
   */
  @Nullable
  private static LibraryInstanceModel getOnlyInstance(LibraryModel component) {
    List<LibraryInstanceModel> instances = component.getInstances();

    if (instances.size() != 1) {
      return null;
    }

    return instances.get(0);
  }

  // -------------------------------------------------- Colour coding ------------------------------------------------
  private String bold(String text) {
    // Wraps text in the high-intensity and reset codes when colour is on; otherwise it returns the
    // text unchanged, as do the three colour helpers below.
    if ( withColor ) {
      return String.format("%s%s%s", HIGH_INTENSITY, text, RESET);
    } else {
      return text;
    }
  }

  private String red(String text) {
    if ( withColor ) {
      return String.format("%s%s%s", RED, text, RESET);
    } else {
      return text;
    }
  }

  private String yellow(String text) {
    if ( withColor ) {
      return String.format("%s%s%s", YELLOW, text, RESET);
    } else {
      return text;
    }
  }

  private String green(String text) {
    if ( withColor ) {
      return String.format("%s%s%s", GREEN, text, RESET);
    } else {
      return text;
    }
  }

  // ---------------------------------------------------------------------------------------------------------------

  private class RedTextFunction implements Function<String, String> {
    /**
     * The adapter classes let printList and colourerBySeverity call the enclosing instance's
     * colour helpers, so they honour withColor.
     */
    @Nullable
    @Override
    public String apply(@Nullable String input) {
      return red(input);
    }
  }

  private class YellowTextFunction implements Function<String, String> {
    @Nullable
    @Override
    public String apply(@Nullable String input) {
      return yellow(input);
    }
  }

  private class GreenTextFunction implements Function<String, String> {
    @Override
    public String apply(String input) {
      return green(input);
    }
  }

  private class BoldTextFunction implements Function<String, String> {
    @Nullable
    @Override
    public String apply(@Nullable String input) {
      return bold(input);
    }
  }

  /**
   * Formats an added or removed library as its name and version separated by a space.
   */
  private static Function<LibraryResourceModel,String> diffLibraryPrinter = new Function<LibraryResourceModel, String>() {
    @Override
    public String apply(LibraryResourceModel instance) {
      return String.format("%s %s", instance.getName(), instance.getVersion());
    }
  };

  private static Function<VulnResourceModel, String> diffVulnPrinter = new Function<VulnResourceModel, String>() {
    @Override public String apply(VulnResourceModel v) {
      // Without a CVE number the id is shown with SID replaced by SVE, so SID-123 becomes SVE-123;
      // with one, it shows CVE- plus that number.
      String prefix = v.getCve() == null ? v.getId().replace("SID","SVE") : "CVE-" + v.getCve();
      return String.format("%s %s (Severity: %s)",
        prefix, v.getTitle(), v.getArtifactSeverity());
    }
  };

  private static Function<LicenseResourceModel, String> diffLicensePrinter = new Function<LicenseResourceModel, String>() {
    @Override public String apply(LicenseResourceModel license) {
      return String.format("%s", license.getName());
    }
  };

  /**
   * The result lists license issues first, then vulnerability issues, then out-of-date issues;
   * printIntroducedIssues uses the same order.
   */
  private List<String> printFixedIssues (DiffResponse diff){
    List<String> result = new ArrayList<>();
    for(LicenseIssueResourceModel l : diff.getLicenseIssuesFixed()){
      result.add(printLicenseIssue(l));
    }

    for(VulnIssueResourceModel v : diff.getVulnIssuesFixed()){
      result.add(printVulnIssue(v));
    }

    for (OutOfDateIssueResourceModel o : diff.getOutOfDateIssuesFixed()){
      result.add(printOutOfDateIssue(o));
    }

    return result;
  }

  private List<String> printIntroducedIssues(DiffResponse diff){
    List<String> result = new ArrayList<>();

    for(LicenseIssueResourceModel l : diff.getLicenseIssuesIntroduced()){
      result.add(printLicenseIssue(l));
    }

    for(VulnIssueResourceModel v : diff.getVulnIssuesIntroduced()){
      result.add(printVulnIssue(v));
    }

    for (OutOfDateIssueResourceModel o : diff.getOutOfDateIssuesIntroduced()){
      result.add(printOutOfDateIssue(o));
    }

    return result;
  }

  private String printOutOfDateIssue(OutOfDateIssueResourceModel o){
    return String.format("Out of date: %s %s (latest release %s)",
      o.getLibraryName(),
      o.getLibraryVersion(),
      o.getUpdatedVersion()
    );

  }

  private String printVulnIssue(VulnIssueResourceModel v) {
    // Uses SVE- plus the artifact id when there is no CVE. The vulnerable-methods note appears
    // only when that flag is non-null and true.
    String prefix = v.getCve() == null ? "SVE-"+v.getArtifactId() : "CVE-" + v.getCve();
    String vm = v.getVulnMethods() != null && v.getVulnMethods() ? " (with vulnerable methods)" : "";
    return String.format("Vulnerability: %s %s%s (from %s %s). (Severity: %s)",
      prefix,
      v.getTitle(),
      vm,
      v.getLibraryName(),
      v.getLibraryVersion(),
      v.getArtifactSeverity()
    );
  }

  private String printLicenseIssue(LicenseIssueResourceModel l){
    // Shows the license followed by its count in brackets.
    return String.format("License: %s (%d)",
      l.getLicense(),
      l.getLicenseCount()
    );
  }

  // return the given text followed by the appropriate # of spaces
  private String getColumnWithSpacesNeeded(int longestTextLength, String thisText, int padExtra) {
    // Callers size longestTextLength from every text they pass, so the assertion holds. When
    // assertions are disabled, a longer text gives a negative count and the loop adds no spaces.
    assert longestTextLength >= thisText.length();
    assert padExtra          >= 0;

    int numSpaces = 0;

    // Both branches give the same count, since the difference is zero when the lengths are equal.
    // For example, longest 32 and Scan ID (7 characters) give 25 + 10 = 35 spaces, a 42-character
    // cell.
    if( longestTextLength == thisText.length() ) {
      numSpaces = padExtra;
    } else {
      numSpaces = longestTextLength - thisText.length() + padExtra;
    }

    String ret = thisText;

    for (int i=0; i<numSpaces; i++) {
      ret += " ";
    }

    return ret;
  }

  /*
  ** Return max string length of collection elements
  */
  private int maxLength( Collection<?> collection ) {
    // Null elements are skipped and an empty collection gives 0, which is why callers take a max
    // with a header length.
    int maxLength = 0;

    for( Object o : collection ) {
      if( o != null )  maxLength = Math.max( maxLength, o.toString().length() );
    }

    return maxLength;
  }

  private boolean isVulnPublic(CVEStatus cveStatus) {
    return cveStatus == CVEStatus.FINAL;
  }

  /**
   * Returns PAID_FEATURE_TEXT on the OPEN plan and the given data otherwise; a null plan shows the
   * data.
   */
  private String getDataOrPaidFeatureLabelBasedOnPlanType(String dataToDisplayIfPaid) {

    return planType == OPEN ? PAID_FEATURE_TEXT : dataToDisplayIfPaid;
  }

  /**
   * True only for a non-null end date that is still in the future by the current clock; otherwise
   * no trial message prints.
   */
  private boolean planIsOnTrial(Date trialEndDate) {

    return trialEndDate != null && trialEndDate.after(new Date());
  }
}
