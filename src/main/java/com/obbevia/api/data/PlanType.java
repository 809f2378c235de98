package com.obbevia.api.data;

/**
 * The plan an account is on.
 */
public enum PlanType {
  OPEN
}
