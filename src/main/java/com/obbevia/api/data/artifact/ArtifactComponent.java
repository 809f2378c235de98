package com.obbevia.api.data.artifact;

import java.util.List;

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
}
