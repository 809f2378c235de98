package com.obbevia.util.config;

import com.obbevia.api.data.LicenseData;
import com.obbevia.api.data.evidence.BuildType;
import com.obbevia.api.data.evidence.LanguageType;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.lang3.StringUtils;

/**
 * Scan settings, created through {@link Builder}. Most with* methods use coalesce() so they only
 * fill in values that are not already present.
 */
public class ScanConfig {

  private final Long userProjectID;
  private final File pathToTop;

  private final String projectName;
  private final boolean upload;
  private final Verbosity reportVerbosity;
  private final FailureLevel failureThreshold;
  private final long scanStart;
  private final String apiToken;
  private final URI apiURL;
  private final String scanID;
  private LanguageType language;
  private final LicenseData licenseData;
  private BuildType clientType;
  private String clientVersion;

  /**
   * For most fields the first present value wins, so later with* calls do not overwrite it.
   * Callers must apply sources from highest to lowest priority. withLicenseData and
   * requireApiToken always overwrite.
   */
  public static class Builder {
    private Long userProjectID;
    private File pathToTop;

    private String projectName;
    private Boolean upload;
    private Verbosity reportVerbosity;
    private FailureLevel failureThreshold;
    private Long scanStart;
    private String apiToken;
    private URI apiURL;
    private String scanID;
    LanguageType language;
    private LicenseData licenseData;
    private BuildType clientType;
    private String clientVersion;

    /**
     * Defaults to true, so build() throws when there is no token unless this is turned off.
     */
    private boolean requireApiToken = true;


    public boolean hasRequireApiToken() {
      return requireApiToken;
    }

    /**
     * Indicates if the creation of the built object should require the existance of the API Token
     * value.
     *
     * @param requireApiToken A boolean value used to indicate if an exception should be thrown
     *                        if one is not set on the Builder during build() time.
     * @return the updated builder
     */
    public Builder requireApiToken(boolean requireApiToken) {
      this.requireApiToken = requireApiToken;
      return this;
    }

    public boolean hasUserProjectID() {
      return has(userProjectID);
    }

    /**
     * Sets the user's numeric project ID, if it is not already present.
     *
     * @param userProjectID the user's numeric project ID
     * @return the updated builder
     */
    public Builder withUserProjectID(Long userProjectID) {
      this.userProjectID = coalesce(this.userProjectID, userProjectID);
      return this;
    }

    public boolean hasPathToTop() {
      return has(pathToTop);
    }

    /**
     * Sets the path to the top of the project to scan, if not already set.
     *
     * @param pathToTop the path to the top of the project to scan
     * @return the updated builder
     */
    public Builder withPathToTop(File pathToTop) {
      this.pathToTop = coalesce(this.pathToTop, pathToTop);
      return this;
    }

    /**
     * Set the project name, if not already present.
     *
     * @param projectName the name of the project
     * @return the updated builder
     */
    public Builder withProjectName(String projectName) {
      // coalesce treats a blank string as absent. withProjectName("  ") then
      // withProjectName("app") ends with "app", but "app" then "other" keeps "app".
      this.projectName = coalesce(this.projectName, projectName);
      return this;
    }

    public boolean hasUpload() {
      return has(upload);
    }

    /**
     * Set whether scan results should be uploaded.
     *
     * @param upload if true, scan results will be uploaded
     * @return the updated builder
     */
    public Builder withUpload(Boolean upload) {
      // Passing null leaves the value unset; build() then defaults it to true.
      this.upload = coalesce(this.upload, upload);
      return this;
    }

    public boolean hasVerbosity() {
      return has(reportVerbosity);
    }

    /**
     * @param reportVerbosity how verbose to be when reporting results
     * @return the updated builder
     */
    public Builder withVerbosity(Verbosity reportVerbosity) {
      this.reportVerbosity = coalesce(this.reportVerbosity, reportVerbosity);
      return this;
    }

    public boolean hasFailureThreshold() {
      return has(failureThreshold);
    }

    /**
     * @param failureLevel the specific level that triggers a failure return code
     * @return the updated builder
     */
    public Builder withFailureThreshold(FailureLevel failureLevel) {
      this.failureThreshold = coalesce(this.failureThreshold, failureLevel);
      return this;
    }

    public boolean hasScanStart() {
      return has(scanStart);
    }

    /**
     * Sets the time of the start of the scan; generally not set by end users.
     *
     * @param scanStart epoch time of the scan start
     * @return the updated builder
     */
    public Builder withScanStart(Long scanStart) {
      this.scanStart = coalesce(this.scanStart, scanStart);
      return this;
    }

    public boolean hasApiToken() {
      return has(apiToken);
    }

    /**
     * Sets the API token used to communicate with the ObbeVia service.
     *
     * @param apiToken the API token used to communicate with the ObbeVia service.
     * @return the updated builder
     */
    public Builder withApiToken(String apiToken) {
      this.apiToken = coalesce(this.apiToken, apiToken);
      return this;
    }

    public boolean hasApiURL() {
      return has(apiURL);
    }

    /**
     * Sets the ObbeVia API base URL, which is rarely modified by users.
     *
     * @param apiURL the ObbeVia API base URL, which is rarely modified by users.
     * @return the updated builder
     */
    public Builder withApiURL(URI apiURL) {
      this.apiURL = coalesce(this.apiURL, apiURL);
      return this;
    }

    /**
     * Sets the ObbeVia API base URL, which is rarely modified by users, if it is not blank.
     *
     * @throws URISyntaxException when the value of the apiURLString is not parseable
     */
    public Builder withApiURLString(String apiURLString) throws URISyntaxException {
      // A blank string is ignored. The text is parsed only when no URL is present, so an invalid
      // string passed after a URL is set never throws.
      if (!hasApiURL() && StringUtils.isNotBlank(apiURLString)) {
        this.apiURL = new URI(apiURLString);
      }
      return this;
    }

    public boolean hasScanID() {
      return has(scanID);
    }

    /**
     * Sets the Scan ID, which is generally not set by end-users.
     *
     * @param scanID  the Scan ID
     * @return the updated builder
     */
    public Builder withScanID(String scanID) {
      this.scanID = coalesce(this.scanID, scanID);
      return this;
    }

    public boolean hasLanguage() {
      return has(language);
    }

    /**
     * Sets the primary language type, if it was explicitly set on the command line (or elsewhere).
     *
     * @param language the primary language type
     */
    public Builder withLanguage(LanguageType language) {
      this.language = coalesce(this.language, language);
      return this;
    }

    public boolean hasLicenseData() {
      return has(licenseData);
    }

    /**
     * Sets the license data to use for the ScanContext, replacing any value already present.
     *
     * @param licenseData the LicenseData to use for this ScanContext
     */
    public Builder withLicenseData(LicenseData licenseData) {
      // Always overwrites, unlike the other setters; passing null clears the value.
      this.licenseData = licenseData;
      return this;
    }

    public boolean hasClientType() {
      return has(clientType);
    }

    /**
     * Sets the client type if it is not already present.
     *
     * @param clientType the client type
     */
    public Builder withClientType(BuildType clientType) {
      this.clientType = coalesce(this.clientType, clientType);
      return this;
    }

    public boolean hasClientVersion() {
      return has(clientVersion);
    }

    /**
     * Sets the version of the client program if it is not already present.
     *
     * @param clientVersion The version of the client program.
     * @return The builder for chaining.
     */
    public Builder withClientVersion(String clientVersion) {
      this.clientVersion = coalesce(this.clientVersion, clientVersion);
      return this;
    }

    /**
     * Throws ConfigException when the scanID is missing or blank, or when a required apiToken is
     * missing.
     */
    public ScanConfig build() throws ConfigException {
      return new ScanConfig(this);
    }
  }

  /**
   * Built only through Builder; the constructor validates the token and the scanID and fills in
   * defaults.
   */
  private ScanConfig(Builder builder) throws ConfigException {
    this.userProjectID = builder.userProjectID;
    this.pathToTop = builder.pathToTop;

    this.projectName = builder.projectName;
    // Defaults: upload true, verbosity NORMAL, failure threshold METHOD.
    this.upload = builder.hasUpload() ? builder.upload : true;
    this.reportVerbosity = builder.hasVerbosity() ? builder.reportVerbosity : Verbosity.NORMAL;
    this.failureThreshold =
        builder.hasFailureThreshold() ? builder.failureThreshold : FailureLevel.METHOD;

    if (builder.hasScanStart()) {
      this.scanStart = builder.scanStart;
    } else {
      // Without an explicit start, the build time in epoch milliseconds is used.
      this.scanStart = System.currentTimeMillis();
    }

    // A blank token counts as missing.
    if (builder.hasApiToken()) {
      this.apiToken = builder.apiToken;
    } else {
      // The token check runs before the scanID check, so when both are missing the token message
      // is reported.
      if(builder.hasRequireApiToken()) {
        throw new ConfigException("The apiToken parameter is required. Please specify it in an environment variable or in a SRC:CLR configuration file.");
      }
      this.apiToken = null;
    }

    this.apiURL = builder.hasApiURL() ? builder.apiURL : null;

    if (!builder.hasScanID()) {
      throw new ConfigException("Expected to find a scanID in the ScanConfig.");
    }
    // hasScanID above guarantees this value is non-blank.
    this.scanID = builder.scanID;

    // These fields get no defaults and may be null; clientVersion may also be blank, because
    // coalesce stores blank values.
    this.language = builder.language;

    this.licenseData = builder.licenseData;
    this.clientType = builder.clientType;
    this.clientVersion = builder.clientVersion;
  }

  /**
   * Null and blank CharSequences are absent. Any other value, including Boolean.FALSE and 0L, is
   * present.
   */
  private static <T> boolean has(T item) {
    if (item == null) {
      return false;
    } else if (item instanceof CharSequence && StringUtils.isBlank((CharSequence) item)) {
      return false;
    }
    return true;
  }

  /**
   * Returns newItem whenever currItem is absent, even if newItem is itself null or blank.
   */
  private static <T> T coalesce(T currItem, T newItem) {
    return has(currItem) ? currItem : newItem;
  }

  public Long getUserProjectID() {
    return userProjectID;
  }

  public File getPathToTop() {
    return pathToTop;
  }

  public String getProjectName() {
    return projectName;
  }

  public boolean getUpload() {
    return upload;
  }

  public Verbosity getReportVerbosity() {
    return reportVerbosity;
  }

  public FailureLevel getFailureThreshold() {
    return failureThreshold;
  }

  public long getScanStart() {
    return scanStart;
  }

  public String getApiToken() {
    return apiToken;
  }

  public URI getApiURL() {
    return apiURL;
  }

  public String getScanID() {
    return scanID;
  }

  public LanguageType getLanguage() {
    return language;
  }

  public LicenseData getLicenseData() {
    return licenseData;
  }

  public BuildType getClientType() {
    return clientType;
  }

  public String getClientVersion() {
    return clientVersion;
  }
}
