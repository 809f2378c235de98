/*
 * Identifies a library by coordinate type, two name parts, scope and version. Code builds it
 * through Builder, and Jackson builds it through the private @JsonCreator constructor. The object
 * never changes after construction, and equality and hashing use all five fields. toRawString
 * gives a colon-joined text form that leaves out the type and the scope.
 */
package com.obbevia.api.data.evidence;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Joiner;

import java.util.Objects;

import javax.annotation.concurrent.Immutable;

/**
 * The coordinates of a library: its type, one or two names, its scope and its version.
 */
@Immutable
public final class Coordinates {

  private final CoordinateType coordinateType;
  private final String coordinate1;
  private final String coordinate2;
  private final String scope;
  private final String version;

  /**
   * The builder's fields start null and build() passes on whatever is set, so an unset part stays
   * null; the same builder can build again after more setter calls.
   */
  public static class Builder {
    private CoordinateType coordinateType;
    private String coordinate1;
    private String coordinate2;
    private String scope;
    private String version;

    public Builder withCoordinateType(CoordinateType coordinateType) {
      this.coordinateType = coordinateType;
      return this;
    }

    /**
     * @param coordinates coordinate1 and coordinate2, in that order
     */
    public Builder withCoordinates(String[] coordinates) {
      // Reads only the first two elements. An array shorter than two throws
      // ArrayIndexOutOfBoundsException, further elements are ignored, and a null array throws
      // NullPointerException.
      this.coordinate1 = coordinates[0];
      this.coordinate2 = coordinates[1];
      return this;
    }

    public Builder withScope(String scope) {
      this.scope = scope;
      return this;
    }

    public Builder withVersion(String version) {
      this.version = version;
      return this;
    }

    public Coordinates build() {
      return new Coordinates(coordinateType, coordinate1, coordinate2, scope, version);
    }
  }

  @JsonCreator
  private Coordinates(
      @JsonProperty("coordinateType") CoordinateType coordinateType,
      @JsonProperty("coordinate1") String coordinate1,
      @JsonProperty("coordinate2") String coordinate2,
      @JsonProperty("scope") String scope,
      @JsonProperty("version") String version) {
    this.coordinateType = coordinateType;
    this.coordinate1 = coordinate1;
    this.coordinate2 = coordinate2;
    this.scope = scope;
    this.version = version;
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

  /**
   * coordinate1, then coordinate2 and the version where they are set, joined by ':'.
   */
  public String toRawString() {
    // skipNulls drops null parts instead of printing them: g, a and 1.0 give g:a:1.0, while a null
    // coordinate2 gives g:1.0. Type and scope never appear, so coordinates differing only there
    // render the same.
    return Joiner.on(':').skipNulls().join(coordinate1, coordinate2, version);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof Coordinates)) {
      return false;
    }
    Coordinates that = (Coordinates) o;
    return coordinateType == that.coordinateType
        && Objects.equals(coordinate1, that.coordinate1)
        && Objects.equals(coordinate2, that.coordinate2)
        && Objects.equals(scope, that.scope)
        && Objects.equals(version, that.version);
  }

  @Override
  public int hashCode() {
    return Objects.hash(coordinateType, coordinate1, coordinate2, scope, version);
  }
}
