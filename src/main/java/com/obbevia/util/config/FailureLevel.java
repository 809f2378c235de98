package com.obbevia.util.config;

/**
 * FailureLevel represents the level of scan results at which the SRCCLR program reports a
 * failure.
 */
public enum FailureLevel {
  COMPONENT,
  /**
   * ScanConfig uses METHOD when no threshold is given.
   */
  METHOD,
  NEVER
}
