/*
 * Generic callback that takes one item and returns nothing.
 */
package com.obbevia.util.io.renderers;

public interface Consumer<T> {
  public void accept(T item);
}
