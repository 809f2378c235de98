package com.obbevia.util.config;

/**
 * The actual implementation of {@link EnvironmentProvider} that makes use
 * of {@link System#getenv(String)}.
 */
public class EnvironmentProviderImpl extends EnvironmentProvider {

  @Override
  public String getenv(String envVar) {
    // System.getenv returns null for an undefined variable.
    return System.getenv(envVar);
  }

}
