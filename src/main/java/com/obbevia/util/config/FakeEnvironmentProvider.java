package com.obbevia.util.config;

import java.util.Map;
import java.util.TreeMap;

/**
 * The testing implementation of the {@link EnvironmentProvider} interface allows
 * environment variables to be dynamically added and removed after a test has
 * launched. These environment variables are maintained in a per-thread Map and
 * last until the collection of environment variables is cleared (via {@code clear()}).
 */
public class FakeEnvironmentProvider extends EnvironmentProvider {

  // Each thread keeps its own map of environment variables.
  ThreadLocal<Map<String, String>> envMap = new ThreadLocal<>();

  // Initializes the current thread's map if it doesn't exist yet.
  protected Map<String, String> getOrInitThreadMap() {
    // Values set on one thread are invisible to other threads; each thread starts with an empty
    // map.
    Map<String, String> localEnvMap = envMap.get();
    if (localEnvMap == null) {
      // A TreeMap with natural ordering rejects null keys with NullPointerException.
      localEnvMap = new TreeMap<String, String>();
      envMap.set(localEnvMap);
    }
    return localEnvMap;
  }

  @Override
  public String getenv(String envVar) {
    return getOrInitThreadMap().get(envVar);
  }

  /**
   * Use this method to tack on an environment variable for specific testing purposes.
   *
   * @param envVar String referencing the environment variable to add/update
   * @param value String referencing the content of the environment variable
   */
  public void setenv(String envVar, String value) {
    getOrInitThreadMap().put(envVar, value);
  }

  /**
   * Note: One would be wise to clear the environment upon completion of unit tests!
   */
  public void clear() {
    // Empties only the calling thread's map; other threads keep their values.
    getOrInitThreadMap().clear();
  }
}
