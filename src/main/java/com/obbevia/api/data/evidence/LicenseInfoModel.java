package com.obbevia.api.data.evidence;

/**
 * A licence that a library instance is published under.
 */
public final class LicenseInfoModel {

  /**
   * The known licences, named by their SPDX identifiers.
   */
  public enum LicenseName {
    GPL_3_0,
    AGPL_3_0,
    LGPL_2_1
  }

  private final LicenseName name;

  public LicenseInfoModel(LicenseName name) {
    this.name = name;
  }

  public LicenseName getName() {
    return name;
  }
}
