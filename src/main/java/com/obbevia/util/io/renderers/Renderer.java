/*
 * Narrows the generic consumer to one that accepts a scan report.
 */
package com.obbevia.util.io.renderers;

public interface Renderer extends Consumer<ScanReport> {
  @Override
  public void accept(ScanReport item);
}
