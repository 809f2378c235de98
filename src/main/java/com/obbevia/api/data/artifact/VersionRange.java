package com.obbevia.api.data.artifact;

/**
 * A range of affected versions; the update version is empty when no fix exists.
 */
public final class VersionRange {

  private final String updateToVersion;

  public VersionRange(String updateToVersion) {
    this.updateToVersion = updateToVersion;
  }

  public String getUpdateToVersion() {
    return updateToVersion;
  }
}
