// Stand-in for the scanning SDK's LibraryGraph (com.srcclr.sdk), which cannot be had here;
// written from its callers in com.obbevia.util. See README.md.
package com.srcclr.sdk;

import java.util.Collection;

/**
 * A node of a dependency graph: a library (or, at the top, the project or a file) with the file
 * and line that declare it, its hashes, and its direct dependencies.
 */
public final class LibraryGraph {

  private final Coords coords;
  private final String filename;
  private final Integer lineNumber;
  private final String sha1;
  private final String sha2;
  private final String bytecodeHash;
  private final Collection<LibraryGraph> directs;

  public LibraryGraph(
      Coords coords,
      String filename,
      Integer lineNumber,
      String sha1,
      String sha2,
      String bytecodeHash,
      Collection<LibraryGraph> directs) {
    this.coords = coords;
    this.filename = filename;
    this.lineNumber = lineNumber;
    this.sha1 = sha1;
    this.sha2 = sha2;
    this.bytecodeHash = bytecodeHash;
    this.directs = directs;
  }

  public Coords getCoords() {
    return coords;
  }

  public String getFilename() {
    return filename;
  }

  public Integer getLineNumber() {
    return lineNumber;
  }

  public String getSha1() {
    return sha1;
  }

  public String getSha2() {
    return sha2;
  }

  public String getBytecodeHash() {
    return bytecodeHash;
  }

  public Collection<LibraryGraph> getDirects() {
    return directs;
  }
}
