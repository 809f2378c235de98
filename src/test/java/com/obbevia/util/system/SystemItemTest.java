/*
 * Checks SystemItem.assess on tool results: an item reported missing, a blank version, and the
 * minimum versions for PHP and Composer. Refusal messages are compared in full. The result helper
 * builds one result with a fixed path, and refusal returns the message of the expected
 * SystemItemRequirementNotMetException.
 */
package com.obbevia.util.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import org.junit.jupiter.api.Test;

class SystemItemTest {

    private static SystemInfoResult result(SystemItem item, String version) {
        return new SystemInfoResult.Builder().withItem(item).withValueTitle("Path").withValue("/bin/x")
                .withVersion(version).build();
    }

    private static String refusal(SystemItem item, String version) {
        return assertThrows(SystemItemRequirementNotMetException.class,
                () -> item.assess(result(item, version))).getMessage();
    }

    @Test
    void checksAToolsVersionRequirement() throws Exception {
        // PHP is found while GIT is in the second set. GIT is then refused as not installed, and
        // PHP passes.
        SystemInfoResults results = new SystemInfoResults(
                ImmutableMap.of(SystemItem.PHP, result(SystemItem.PHP, "7.4.3")), ImmutableSet.of(SystemItem.GIT));
        SystemItem.PHP.assess(results);
        assertEquals("Couldn't find Git installation.", assertThrows(SystemItemRequirementNotMetException.class,
                () -> SystemItem.GIT.assess(results)).getMessage());
    }

    @Test
    void aBlankVersionIsNotFound() {
        assertEquals("Couldn't find Maven installation.", refusal(SystemItem.MAVEN, " "));
    }

    @Test
    void phpAndComposerHaveMinimumVersions() throws Exception {
        // %n makes the line break in the expected message match the platform separator.
        assertEquals(String.format("The installation of PHP has version 5:3:1, which is not an acceptable version%n"
                + "for the ObbeVia scan. We require PHP 5:3:2."), refusal(SystemItem.PHP, "5.3.1"));
        assertEquals(String.format("The installation of Composer has version 1:alpha, which is not an acceptable "
                + "version%nfor the ObbeVia scan. We require Composer 1:beta:1."),
                refusal(SystemItem.COMPOSER, "1.0.0-alpha"));
        // The boundary versions pass: PHP 5.3.2, Composer 1.0.0-beta1 and 1.0.0.
        SystemItem.PHP.assess(result(SystemItem.PHP, "5.3.2"));
        SystemItem.COMPOSER.assess(result(SystemItem.COMPOSER, "1.0.0-beta1"));
        SystemItem.COMPOSER.assess(result(SystemItem.COMPOSER, "1.0.0"));
        // Git has no minimum, so even an undetermined version passes.
        SystemItem.GIT.assess(result(SystemItem.GIT, "Unable to determine version"));
        // The Composer assessor refuses a result that belongs to a different item with a
        // RuntimeException.
        assertThrows(RuntimeException.class,
                () -> ComposerRequirementAssessor.getInstance().assess(result(SystemItem.GIT, "2.0")));
    }
}
