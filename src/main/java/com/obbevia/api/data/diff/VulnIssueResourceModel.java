/*
 * Describes one vulnerability issue tied to a library version: an artifact id, CVE, title,
 * vulnerable-methods flag, the library's name and version, and a severity given as a string, all
 * stored as given.
 */
package com.obbevia.api.data.diff;

/**
 * A vulnerability issue in a diff; the CVE is null when it has none.
 */
public final class VulnIssueResourceModel {

  private final Long artifactId;
  private final String cve;
  private final String title;
  /**
   * Being a boxed Boolean, it has three states: true, false or null.
   */
  private final Boolean vulnMethods;
  private final String libraryName;
  private final String libraryVersion;
  private final String artifactSeverity;

  /**
   * Five of the seven parameters are Strings, so swapping cve and title, or libraryName and
   * libraryVersion, compiles silently; keep this order.
   */
  public VulnIssueResourceModel(
      Long artifactId,
      String cve,
      String title,
      Boolean vulnMethods,
      String libraryName,
      String libraryVersion,
      String artifactSeverity) {
    this.artifactId = artifactId;
    this.cve = cve;
    this.title = title;
    this.vulnMethods = vulnMethods;
    this.libraryName = libraryName;
    this.libraryVersion = libraryVersion;
    this.artifactSeverity = artifactSeverity;
  }

  public Long getArtifactId() {
    return artifactId;
  }

  public String getCve() {
    return cve;
  }

  public String getTitle() {
    return title;
  }

  public Boolean getVulnMethods() {
    return vulnMethods;
  }

  public String getLibraryName() {
    return libraryName;
  }

  public String getLibraryVersion() {
    return libraryVersion;
  }

  public String getArtifactSeverity() {
    return artifactSeverity;
  }
}
