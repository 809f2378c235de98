package com.obbevia.api.data;

/**
 * The state of an account's licence, as the API reports it.
 */
public enum LicenseStatus {
  PAYMENT_REQUIRED,
  TRIAL_EXPIRED,
  NONE,
  LIMITS_EXCEEDED
}
