/*
 * Wraps the version ranges in which a vulnerability touches a library. The list is kept as passed,
 * not copied, and two components are equal when their lists are equal element by element.
 */
package com.obbevia.api.data.artifact;

import java.util.List;
import java.util.Objects;

/**
 * The part of a library that a vulnerability affects.
 */
public final class ArtifactComponent {

  private final List<VersionRange> versionRanges;

  public ArtifactComponent(List<VersionRange> versionRanges) {
    this.versionRanges = versionRanges;
  }

  public List<VersionRange> getVersionRanges() {
    return versionRanges;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof ArtifactComponent)) {
      return false;
    }
    ArtifactComponent that = (ArtifactComponent) o;
    // Objects.equals treats two null lists as equal.
    return Objects.equals(versionRanges, that.versionRanges);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(versionRanges);
  }
}
