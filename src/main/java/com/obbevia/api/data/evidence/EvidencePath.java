package com.obbevia.api.data.evidence;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Objects;

import javax.annotation.concurrent.Immutable;

/**
 * One route to a piece of evidence: the file (and line) that declares it, and the coordinates of
 * the libraries above it on that route, from the direct one down. An empty dependency path means
 * the evidence is reached directly.
 */
@Immutable
public final class EvidencePath {

  private final String filePath;
  private final Integer lineNumber;
  private final ImmutableList<Coordinates> dependencyPath;

  public EvidencePath(String filePath, Integer lineNumber) {
    this(filePath, lineNumber, null);
  }

  @JsonCreator
  public EvidencePath(
      @JsonProperty("filePath") String filePath,
      @JsonProperty("lineNumber") Integer lineNumber,
      @JsonProperty("dependencyPath") List<Coordinates> dependencyPath) {
    this.filePath = filePath;
    this.lineNumber = lineNumber;
    this.dependencyPath =
        dependencyPath == null ? ImmutableList.<Coordinates>of() : ImmutableList.copyOf(dependencyPath);
  }

  public String getFilePath() {
    return filePath;
  }

  public List<Coordinates> getDependencyPath() {
    return dependencyPath;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof EvidencePath)) {
      return false;
    }
    EvidencePath that = (EvidencePath) o;
    return Objects.equals(filePath, that.filePath)
        && Objects.equals(lineNumber, that.lineNumber)
        && dependencyPath.equals(that.dependencyPath);
  }

  @Override
  public int hashCode() {
    return Objects.hash(filePath, lineNumber, dependencyPath);
  }
}
