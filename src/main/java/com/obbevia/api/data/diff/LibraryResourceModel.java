/*
 * Holds a library's name and version as given; equals is not overridden, so instances compare by
 * identity.
 */
package com.obbevia.api.data.diff;

/**
 * A library in a diff.
 */
public final class LibraryResourceModel {

  private final String name;
  private final String version;

  public LibraryResourceModel(String name, String version) {
    this.name = name;
    this.version = version;
  }

  public String getName() {
    return name;
  }

  public String getVersion() {
    return version;
  }
}
