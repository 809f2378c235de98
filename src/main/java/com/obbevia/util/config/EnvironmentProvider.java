package com.obbevia.util.config;

/**
 * Allows environment variables to be provided from a variety of possible sources.
 */
public abstract class EnvironmentProvider {
  
  // Default instance, backed by the real process environment.
  public static EnvironmentProvider envProvider = new EnvironmentProviderImpl();

  /**
   * The envProvider field is public and assignable, so another provider can replace the default.
   */
  public static EnvironmentProvider getEnvProvider() {
    return envProvider;
  }
  
  /**
   * Returns null when the variable is not set.
   */
  public abstract String getenv(String envVar);
}
