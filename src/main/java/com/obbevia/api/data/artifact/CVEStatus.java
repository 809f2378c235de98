package com.obbevia.api.data.artifact;

/**
 * The publication state of a vulnerability's CVE.
 */
public enum CVEStatus {
  NA,
  RESERVED,
  FINAL
}
