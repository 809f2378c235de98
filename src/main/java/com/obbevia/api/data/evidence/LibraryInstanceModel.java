/*
 * Describes one matched version of a library: an id, a hash string, the version, an optional line
 * count and its licences, all stored as given.
 */
package com.obbevia.api.data.evidence;

import java.util.Collection;

/**
 * One version of a matched library. The line count may be null.
 */
public final class LibraryInstanceModel {

  private final Long id;
  private final String coordVersionHash;
  private final String libraryVersion;
  private final Long lineCount;
  /**
   * The caller's collection is kept without copying, so later changes to it show through the
   * getter; ScanExample passes an empty list when there are no licences.
   */
  private final Collection<LicenseInfoModel> licenseInfoModels;

  public LibraryInstanceModel(
      Long id,
      String coordVersionHash,
      String libraryVersion,
      Long lineCount,
      Collection<LicenseInfoModel> licenseInfoModels) {
    this.id = id;
    this.coordVersionHash = coordVersionHash;
    this.libraryVersion = libraryVersion;
    this.lineCount = lineCount;
    this.licenseInfoModels = licenseInfoModels;
  }

  public Long getId() {
    return id;
  }

  public String getCoordVersionHash() {
    return coordVersionHash;
  }

  public String getLibraryVersion() {
    return libraryVersion;
  }

  public Long getLineCount() {
    return lineCount;
  }

  public Collection<LicenseInfoModel> getLicenseInfoModels() {
    return licenseInfoModels;
  }
}
