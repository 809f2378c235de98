// Stand-in for the scanning SDK's CoordinateType (com.srcclr.sdk), which cannot be had here;
// written from its callers in com.obbevia.util. See README.md.
package com.srcclr.sdk;

/**
 * The kind of coordinates a collector found; the names match the API's CoordinateType.
 */
public enum CoordinateType {
  SO,
  MAVEN
}
