// Stand-in for the scanning SDK's Coords (com.srcclr.sdk), which cannot be had here;
// written from its callers in com.obbevia.util. See README.md.
package com.srcclr.sdk;

/**
 * The coordinates of a library as a collector reports them.
 */
public final class Coords {

  private final CoordinateType coordinateType;
  private final String coordinate1;
  private final String coordinate2;
  private final String version;
  private final String scope;
  private final String platform;
  private final String commitHash;

  public Coords(
      CoordinateType coordinateType,
      String coordinate1,
      String coordinate2,
      String version,
      String scope,
      String platform,
      String commitHash) {
    this.coordinateType = coordinateType;
    this.coordinate1 = coordinate1;
    this.coordinate2 = coordinate2;
    this.version = version;
    this.scope = scope;
    this.platform = platform;
    this.commitHash = commitHash;
  }

  public CoordinateType getCoordinateType() {
    return coordinateType;
  }

  public String getCoordinate1() {
    return coordinate1;
  }

  public String getCoordinate2() {
    return coordinate2;
  }

  public String getVersion() {
    return version;
  }

  public String getScope() {
    return scope;
  }

  public String getPlatform() {
    return platform;
  }

  public String getCommitHash() {
    return commitHash;
  }
}
