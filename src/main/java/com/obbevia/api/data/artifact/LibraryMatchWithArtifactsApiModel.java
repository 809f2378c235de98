/*
 * Pairs one piece of evidence with the library the API matched it to and that library's
 * vulnerabilities. All three are stored as given, and since equals is not overridden, two matches
 * compare by identity.
 */
package com.obbevia.api.data.artifact;

import com.obbevia.api.data.evidence.Evidence;
import com.obbevia.api.data.evidence.LibraryModel;

import java.util.Set;

/**
 * The match of one piece of evidence: the library found (null when unmatched) and its vulnerabilities.
 */
public final class LibraryMatchWithArtifactsApiModel {

  private final LibraryModel component;
  /**
   * Being a Set, it holds a vulnerability with equal fields only once. ScanExample passes an empty
   * set, not null, when there is none.
   */
  private final Set<LibraryArtifactApiModel> artifacts;
  private final Evidence evidence;

  public LibraryMatchWithArtifactsApiModel(
      LibraryModel component,
      Set<LibraryArtifactApiModel> artifacts,
      Evidence evidence) {
    this.component = component;
    this.artifacts = artifacts;
    this.evidence = evidence;
  }

  public LibraryModel getComponent() {
    return component;
  }

  public Set<LibraryArtifactApiModel> getArtifacts() {
    return artifacts;
  }

  public Evidence getEvidence() {
    return evidence;
  }
}
