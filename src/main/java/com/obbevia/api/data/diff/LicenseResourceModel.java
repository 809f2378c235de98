package com.obbevia.api.data.diff;

/**
 * A licence in a diff.
 */
public final class LicenseResourceModel {

  private final String name;

  public LicenseResourceModel(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
