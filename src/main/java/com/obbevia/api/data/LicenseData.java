/*
 * Keeps an account's licence state, message, plan, trial flag and trial end exactly as given,
 * while the links map goes up to LinkedResource.
 */
package com.obbevia.api.data;

import java.util.Date;
import java.util.Map;

/**
 * The licence of the account that runs a scan, with its links ("upgrade").
 */
public final class LicenseData extends LinkedResource {

  private final LicenseStatus status;
  private final String statusMessage;
  private final PlanType planType;
  private final boolean canTrial;
  private final Date trialEndDate;

  public LicenseData(
      LicenseStatus status,
      String statusMessage,
      PlanType planType,
      boolean canTrial,
      Date trialEndDate,
      Map<String, String> links) {
    // The superclass copies the map with ImmutableMap.copyOf, so a null map or a null key or value
    // throws there; pass an empty map when there are no links.
    super(links);
    this.status = status;
    this.statusMessage = statusMessage;
    this.planType = planType;
    this.canTrial = canTrial;
    this.trialEndDate = trialEndDate;
  }

  public LicenseStatus getStatus() {
    return status;
  }

  public String getStatusMessage() {
    return statusMessage;
  }

  public PlanType getPlanType() {
    return planType;
  }

  public boolean getCanTrial() {
    return canTrial;
  }

  public Date getTrialEndDate() {
    return trialEndDate;
  }
}
