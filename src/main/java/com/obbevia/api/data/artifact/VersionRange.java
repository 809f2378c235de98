package com.obbevia.api.data.artifact;

import java.util.Objects;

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

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof VersionRange)) {
      return false;
    }
    VersionRange that = (VersionRange) o;
    return Objects.equals(updateToVersion, that.updateToVersion);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(updateToVersion);
  }
}
