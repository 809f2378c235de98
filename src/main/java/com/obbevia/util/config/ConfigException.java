package com.obbevia.util.config;

/**
 * Thrown when scan settings are incomplete or invalid.
 */
public class ConfigException extends Exception {
  public ConfigException(String message) {
    super(message);
  }
}
