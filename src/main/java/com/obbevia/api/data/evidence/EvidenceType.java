package com.obbevia.api.data.evidence;

/**
 * What a piece of evidence was found from.
 */
public enum EvidenceType {
  JAR,
  SO,
  COMMIT,
  COORDINATES
}
