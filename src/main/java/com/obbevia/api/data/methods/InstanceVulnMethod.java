package com.obbevia.api.data.methods;

import java.util.List;

/**
 * The vulnerable methods reached in one library instance, named by its coordinate-version hash.
 */
public final class InstanceVulnMethod {

  private final String libraryInstanceRef;
  private final List<MethodCallData> methods;

  public InstanceVulnMethod(String libraryInstanceRef, List<MethodCallData> methods) {
    this.libraryInstanceRef = libraryInstanceRef;
    this.methods = methods;
  }

  public String getLibraryInstanceRef() {
    return libraryInstanceRef;
  }

  public List<MethodCallData> getMethods() {
    return methods;
  }
}
