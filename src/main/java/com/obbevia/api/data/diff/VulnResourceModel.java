package com.obbevia.api.data.diff;

/**
 * A vulnerability in a diff; the CVE is null when it has none.
 */
public final class VulnResourceModel {

  private final String id;
  private final String cve;
  private final String title;
  private final String artifactSeverity;

  public VulnResourceModel(String id, String cve, String title, String artifactSeverity) {
    this.id = id;
    this.cve = cve;
    this.title = title;
    this.artifactSeverity = artifactSeverity;
  }

  public String getId() {
    return id;
  }

  public String getCve() {
    return cve;
  }

  public String getTitle() {
    return title;
  }

  public String getArtifactSeverity() {
    return artifactSeverity;
  }
}
