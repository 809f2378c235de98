/*
 * Holds one vulnerability reported against a library: an id, a title, the CVE status with the year
 * and digits kept as separate strings, two optional scores and the affected components. Fields are
 * stored as given, and equality and hashing use all eight. As a result the same vulnerability read
 * twice compares equal and sits once in the Set that LibraryMatchWithArtifactsApiModel keeps.
 */
package com.obbevia.api.data.artifact;

import java.util.List;
import java.util.Objects;

/**
 * A vulnerability (artifact) of a library. Either score may be null.
 */
public final class LibraryArtifactApiModel {

  private final Long id;
  private final String title;
  private final CVEStatus cveStatus;
  private final String cveYear;
  private final String cveDigits;
  /**
   * Both scores are boxed Float so that a missing score can be null; equals then counts two null
   * scores as equal.
   */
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

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof LibraryArtifactApiModel)) {
      return false;
    }
    LibraryArtifactApiModel that = (LibraryArtifactApiModel) o;
    // cveStatus is compared with == because enum constants are unique. Every other field goes
    // through Objects.equals, which accepts null on either side.
    return Objects.equals(id, that.id)
        && Objects.equals(title, that.title)
        && cveStatus == that.cveStatus
        && Objects.equals(cveYear, that.cveYear)
        && Objects.equals(cveDigits, that.cveDigits)
        && Objects.equals(srcclrCvssScore, that.srcclrCvssScore)
        && Objects.equals(nvdCvssScore, that.nvdCvssScore)
        && Objects.equals(artifactComponents, that.artifactComponents);
  }

  @Override
  public int hashCode() {
    return Objects.hash(id, title, cveStatus, cveYear, cveDigits, srcclrCvssScore, nvdCvssScore,
        artifactComponents);
  }
}
