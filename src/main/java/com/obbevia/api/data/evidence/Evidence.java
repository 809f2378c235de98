/*
 * Records one library a scan found. It is built through Builder both in code and by Jackson, which
 * @JsonDeserialize sends through the same builder. The builder gathers paths in a mutable list and
 * other values in plain fields. build() hands the builder to the private constructor, which copies
 * the paths into an ImmutableList, so later builder calls do not change an Evidence already built.
 * Equality and hashing cover all eight fields, and the paths are compared in order.
 */
package com.obbevia.api.data.evidence;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import javax.annotation.concurrent.Immutable;

/**
 * What a scan found of one library: its type, its coordinates or hashes, and the paths that reach
 * it.
 */
@Immutable
@JsonDeserialize(builder = Evidence.Builder.class)
public final class Evidence {

  private final EvidenceType evidenceType;
  private final ImmutableList<EvidencePath> evidencePaths;
  private final String bytecodeHash;
  private final String sha1;
  private final String sha2;
  private final Coordinates coordinates;
  private final Long evidenceId;
  private final String commitHash;

  /**
   * Jackson reads Evidence through this builder, under the names of Evidence's getters.
   */
  @JsonPOJOBuilder(withPrefix = "with")
  public static class Builder {
    private EvidenceType evidenceType;
    /**
     * The path list starts empty, never null, so an Evidence given no paths gets an empty list; it
     * is final because both path setters edit it in place.
     */
    private final List<EvidencePath> evidencePaths = new ArrayList<>();
    private String bytecodeHash;
    private String sha1;
    private String sha2;
    private Coordinates coordinates;
    private Long evidenceId;
    private String commitHash;

    public Builder withEvidenceType(EvidenceType evidenceType) {
      this.evidenceType = evidenceType;
      return this;
    }

    /**
     * Adds one path to those already given.
     */
    public Builder withEvidencePath(EvidencePath evidencePath) {
      // Appends, so adding the same path twice keeps both copies. A null path is accepted here but
      // makes ImmutableList.copyOf throw NullPointerException in build().
      this.evidencePaths.add(evidencePath);
      return this;
    }

    /**
     * Replaces the paths given so far.
     */
    public Builder withEvidencePaths(Collection<EvidencePath> evidencePaths) {
      // Clears before adding, so a call replaces earlier paths. A null collection throws from
      // addAll after the clear, which leaves the builder with no paths.
      this.evidencePaths.clear();
      this.evidencePaths.addAll(evidencePaths);
      return this;
    }

    @JsonProperty("bytecodeHash")
    public Builder withByteCodeHash(String bytecodeHash) {
      this.bytecodeHash = bytecodeHash;
      return this;
    }

    public Builder withSha1(String sha1) {
      this.sha1 = sha1;
      return this;
    }

    public Builder withSha2(String sha2) {
      this.sha2 = sha2;
      return this;
    }

    public Builder withCoordinates(Coordinates coordinates) {
      this.coordinates = coordinates;
      return this;
    }

    public Builder withEvidenceId(Long evidenceId) {
      this.evidenceId = evidenceId;
      return this;
    }

    public Builder withCommitHash(String commitHash) {
      this.commitHash = commitHash;
      return this;
    }

    public Evidence build() {
      return new Evidence(this);
    }
  }

  private Evidence(Builder builder) {
    this.evidenceType = builder.evidenceType;
    // This copy is what keeps Evidence unchanged when the builder is reused; the other fields are
    // strings, a Long, an enum and immutable Coordinates.
    this.evidencePaths = ImmutableList.copyOf(builder.evidencePaths);
    this.bytecodeHash = builder.bytecodeHash;
    this.sha1 = builder.sha1;
    this.sha2 = builder.sha2;
    this.coordinates = builder.coordinates;
    this.evidenceId = builder.evidenceId;
    this.commitHash = builder.commitHash;
  }

  public EvidenceType getEvidenceType() {
    return evidenceType;
  }

  public List<EvidencePath> getEvidencePaths() {
    return evidencePaths;
  }

  public String getBytecodeHash() {
    return bytecodeHash;
  }

  public String getSha1() {
    return sha1;
  }

  public String getSha2() {
    return sha2;
  }

  public Coordinates getCoordinates() {
    return coordinates;
  }

  public Long getEvidenceId() {
    return evidenceId;
  }

  public String getCommitHash() {
    return commitHash;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof Evidence)) {
      return false;
    }
    Evidence that = (Evidence) o;
    return evidenceType == that.evidenceType
        && evidencePaths.equals(that.evidencePaths)
        && Objects.equals(bytecodeHash, that.bytecodeHash)
        && Objects.equals(sha1, that.sha1)
        && Objects.equals(sha2, that.sha2)
        && Objects.equals(coordinates, that.coordinates)
        && Objects.equals(evidenceId, that.evidenceId)
        && Objects.equals(commitHash, that.commitHash);
  }

  @Override
  public int hashCode() {
    return Objects.hash(evidenceType, evidencePaths, bytecodeHash, sha1, sha2, coordinates, evidenceId,
        commitHash);
  }
}
