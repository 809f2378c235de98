/*
 * Orders coordinates by comparing their raw string forms lexicographically.
 */
package com.obbevia.util.io.renderers;

import com.obbevia.api.data.evidence.Coordinates;

import java.util.Comparator;

public class CoordinateCompator implements Comparator<Coordinates> {

  @Override
  public int compare(Coordinates o1, Coordinates o2) {
    // Nulls sort after every non-null coordinate; two nulls compare as 1, not 0.
    if (o1 == null) {
      return 1;
    }
    if (o2 == null) {
      return -1;
    }
    return o1.toRawString().compareTo(o2.toRawString());
  }
}
