package com.obbevia.api.data.evidence;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.google.common.base.Joiner;

import java.util.Objects;

import javax.annotation.concurrent.Immutable;

/**
 * The coordinates of a library: its type, one or two names, its scope and its version.
 */
@Immutable
@JsonDeserialize(builder = Coordinates.Builder.class)
public final class Coordinates {

  private final CoordinateType coordinateType;
  private final String coordinate1;
  private final String coordinate2;
  private final String scope;
  private final String version;

  /**
   * Jackson reads Coordinates through this builder, as {"coordinateType": ..., "coordinates":
   * [coordinate1, coordinate2], "scope": ..., "version": ...}.
   */
  @JsonPOJOBuilder(withPrefix = "with")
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
      return new Coordinates(this);
    }
  }

  private Coordinates(Builder builder) {
    this.coordinateType = builder.coordinateType;
    this.coordinate1 = builder.coordinate1;
    this.coordinate2 = builder.coordinate2;
    this.scope = builder.scope;
    this.version = builder.version;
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
