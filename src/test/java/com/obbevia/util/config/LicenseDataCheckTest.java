package com.obbevia.util.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.common.collect.ImmutableMap;
import com.obbevia.api.data.LicenseData;
import com.obbevia.api.data.LicenseStatus;
import com.obbevia.api.data.PlanType;

import org.junit.jupiter.api.Test;

class LicenseDataCheckTest {

  private static LicenseData license(LicenseStatus status, String message) {
    return new LicenseData(status, message, PlanType.OPEN, false, null, ImmutableMap.<String, String>of());
  }

  private static String refusal(LicenseStatus status, String message) {
    return assertThrows(LicenseDataException.class,
        () -> LicenseDataCheck.checkLicenseIsPaidOrThrow(license(status, message))).getMessage();
  }

  @Test
  void refusesAnUnpaidLicenceWithItsOwnMessage() {
    assertEquals("Your card was declined.", refusal(LicenseStatus.PAYMENT_REQUIRED, "Your card was declined."));
  }

  @Test
  void eachBlockingStatusHasItsDefaultMessage() {
    assertEquals(LicenseDataCheck.PAYMENT_REQUIRED_MSG, refusal(LicenseStatus.PAYMENT_REQUIRED, null));
    assertEquals(LicenseDataCheck.TRIAL_EXPIRED_MSG, refusal(LicenseStatus.TRIAL_EXPIRED, " "));
    assertEquals(LicenseDataCheck.NO_LICENSE_MSG, refusal(LicenseStatus.NONE, ""));
    assertEquals(LicenseDataCheck.LIMITS_EXCEEDED_MSG, refusal(LicenseStatus.LIMITS_EXCEEDED, null));
  }

  @Test
  void dataWithoutABlockingStatusPasses() throws Exception {
    LicenseDataCheck.checkLicenseIsPaidOrThrow(license(null, "anything"));
  }
}
