/*
 * Checked exception carrying only a message; LicenseDataCheck throws it for blocking license
 * statuses.
 */
package com.obbevia.util.config;

public class LicenseDataException extends Exception {
  public LicenseDataException(String msg) {
    super(msg);
  }
}
