/*
 * Records a library that is behind by its name, the version in use and the version it can be
 * updated to, all stored as given.
 */
package com.obbevia.api.data.diff;

/**
 * An out-of-date library issue in a diff.
 */
public final class OutOfDateIssueResourceModel {

  private final String libraryName;
  private final String libraryVersion;
  private final String updatedVersion;

  /**
   * Both version strings share a type, so passing them swapped compiles; keep the current version
   * before the updated one.
   */
  public OutOfDateIssueResourceModel(
      String libraryName,
      String libraryVersion,
      String updatedVersion) {
    this.libraryName = libraryName;
    this.libraryVersion = libraryVersion;
    this.updatedVersion = updatedVersion;
  }

  public String getLibraryName() {
    return libraryName;
  }

  public String getLibraryVersion() {
    return libraryVersion;
  }

  public String getUpdatedVersion() {
    return updatedVersion;
  }
}
