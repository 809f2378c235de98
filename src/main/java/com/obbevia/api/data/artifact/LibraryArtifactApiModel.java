package com.obbevia.api.data.artifact;

import java.util.List;

/**
 * A vulnerability (artifact) of a library. Either score may be null.
 */
public final class LibraryArtifactApiModel {

  private final Long id;
  private final String title;
  private final CVEStatus cveStatus;
  private final String cveYear;
  private final String cveDigits;
  private final Float srcclrCvssScore;
  private final Float nvdCvssScore;
  private final List<ArtifactComponent> artifactComponents;

  public LibraryArtifactApiModel(
      Long id,
      String title,
      CVEStatus cveStatus,
      String cveYear,
      String cveDigits,
      Float srcclrCvssScore,
      Float nvdCvssScore,
      List<ArtifactComponent> artifactComponents) {
    this.id = id;
    this.title = title;
    this.cveStatus = cveStatus;
    this.cveYear = cveYear;
    this.cveDigits = cveDigits;
    this.srcclrCvssScore = srcclrCvssScore;
    this.nvdCvssScore = nvdCvssScore;
    this.artifactComponents = artifactComponents;
  }

  public Long getId() {
    return id;
  }

  public String getTitle() {
    return title;
  }

  public CVEStatus getCveStatus() {
    return cveStatus;
  }

  public String getCveYear() {
    return cveYear;
  }

  public String getCveDigits() {
    return cveDigits;
  }

  public Float getSrcclrCvssScore() {
    return srcclrCvssScore;
  }

  public Float getNvdCvssScore() {
    return nvdCvssScore;
  }

  public List<ArtifactComponent> getArtifactComponents() {
    return artifactComponents;
  }
}
