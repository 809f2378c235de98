package com.obbevia.api.data.evidence;

/**
 * The kind of coordinates; it holds the same names as the SDK's CoordinateType.
 */
public enum CoordinateType {
  SO,
  MAVEN
}
