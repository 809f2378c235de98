/*
 * Pairs a licence name with a count held as a primitive int, so unlike the name it can never be
 * null.
 */
package com.obbevia.api.data.diff;

/**
 * A licence issue in a diff.
 */
public final class LicenseIssueResourceModel {

  private final String license;
  private final int licenseCount;

  public LicenseIssueResourceModel(String license, int licenseCount) {
    this.license = license;
    this.licenseCount = licenseCount;
  }

  public String getLicense() {
    return license;
  }

  public int getLicenseCount() {
    return licenseCount;
  }
}
