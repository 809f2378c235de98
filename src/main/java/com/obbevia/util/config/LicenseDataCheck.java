package com.obbevia.util.config;

import com.google.common.collect.ImmutableMap;
import com.obbevia.api.data.LicenseData;
import com.obbevia.api.data.LicenseStatus;

import org.apache.commons.lang3.StringUtils;

public class LicenseDataCheck {

  static final String PAYMENT_REQUIRED_MSG =
                        "Scans cannot be performed because payment has not been received. "
                      + "Please ask your administrator to update the payment method on file.";

  static final String TRIAL_EXPIRED_MSG =
                        "Scans cannot be performed because the trial expired. Please login "
                      + "and subscribe to a plan.";

  static final String NO_LICENSE_MSG =
                        "Unable to obtain a license. Please contact your administrator.";

  static final String LIMITS_EXCEEDED_MSG =
                        "Your service usage exceeds allowed plan limits, so scans cannot be performed. "
                      + "Please login and update your plan level.";
  
  /**
   * Only these statuses block scanning. Any other status passes, and so does null, because
   * ImmutableMap.containsKey(null) is false.
   */
  private static final ImmutableMap<LicenseStatus, String> INVALID_LICENSE_STATUSES =
      new ImmutableMap.Builder<LicenseStatus, String>()
          .put(LicenseStatus.PAYMENT_REQUIRED, PAYMENT_REQUIRED_MSG)
          .put(LicenseStatus.TRIAL_EXPIRED, TRIAL_EXPIRED_MSG)
          .put(LicenseStatus.NONE, NO_LICENSE_MSG)
          .put(LicenseStatus.LIMITS_EXCEEDED, LIMITS_EXCEEDED_MSG)
          .build();


  /**
   * Use this method to check the status of the LicenseData, and throw a LicenseDataException
   * if it is not correct, printing out the status message.
   *
   * @param licenseData object to obtain status info from
   * @throws LicenseDataException if status members are not as expected
   */
  public static void checkLicenseIsPaidOrThrow(LicenseData licenseData) throws LicenseDataException {
    LicenseStatus licenseDataStatus = licenseData.getStatus();
    // A non-blank message from the license data takes precedence over the default text below.
    String licenseStatusMessage = licenseData.getStatusMessage();
    
    if (INVALID_LICENSE_STATUSES.containsKey(licenseDataStatus)) {
      String defaultErrMsg = INVALID_LICENSE_STATUSES.get(licenseDataStatus);
      // A null, empty or whitespace-only status message falls back to the default for that status.
      throw new LicenseDataException(StringUtils.isNotBlank(licenseStatusMessage) ?
          licenseStatusMessage : defaultErrMsg);
    }
  }
}
