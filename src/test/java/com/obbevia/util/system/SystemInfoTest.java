/*
 * Tests SystemInfo's probing of build tools on the host. It checks a full probe and its printed
 * table, a probe limited to chosen items, and version parsing from small shell scripts written to
 * a temporary directory. The full-probe tests read the real machine, so they expect git and Java
 * to be present. The script tests rely on /bin/sh and executable files.
 */
package com.obbevia.util.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbevia.util.io.SrcclrIo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.EnumSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SystemInfoTest {

    @TempDir
    File dir;

    @Test
    void printsTheBuildToolsFound() throws IOException {
        // Probes the real host, so the git and Java assertions depend on what is installed.
        SystemInfoResults results = SystemInfo.perform();

        SystemInfoResult git = results.getItem(SystemItem.GIT);
        assertEquals(SrcclrIo.resolveExecutable("git"), git.getValue());
        assertTrue(git.getVersion().matches("\\d+\\.\\d+.*"), git.getVersion());
        assertEquals(System.getProperty("java.version"), results.getItem(SystemItem.JAVA).getVersion());
        assertEquals(System.getProperty("os.name"), results.getItem(SystemItem.OS).getValue());

        String table = results.toString();
        assertTrue(table.startsWith("****************************** System Info ******************************\n*\n"
                + "* OS          version="));
        assertTrue(table.contains(String.format("* Git         %-25sPath=%s\n", "version=" + git.getVersion(),
                git.getValue())));
        // Every item that has an executable must either have a result or be printed as "Not Found"
        // in the table.
        for (SystemItem item : SystemItem.getValuesWithExec()) {
            assertTrue(results.getItem(item) != null || table.contains("* Not Found: " + item + "\n"), item.name());
        }
    }

    @Test
    void probesOnlyTheItemsAskedFor() throws IOException {
        // Only the two requested items are probed, and the result map's keys must be exactly those
        // two.
        SystemInfoResults results = SystemInfo.performOnItems(EnumSet.of(SystemItem.JAVA, SystemItem.GIT));
        assertEquals(EnumSet.of(SystemItem.JAVA, SystemItem.GIT), results.getAllItems().keySet());
        assertFalse(results.toString().contains("Not Found"));
    }

    /**
     * Writes a /bin/sh script and makes it executable. The assertion fails the test if the file
     * system refuses the execute bit. The absolute path is then used in place of the tool.
     */
    private String script(String name, String body) throws IOException {
        File file = new File(dir, name);
        Files.write(file.toPath(), ("#!/bin/sh\n" + body + "\n").getBytes(StandardCharsets.UTF_8));
        assertTrue(file.setExecutable(true));
        return file.getAbsolutePath();
    }

    @Test
    void readsTheVersionFromStdoutOrStderr() throws IOException {
        SystemInfo info = new SystemInfo();
        // The version may come from stdout, from stderr (the PHP script) or after leading lines
        // (the Gradle script).
        assertEquals("9.9.1", info.getVersion(SystemItem.GIT, script("git", "echo 'git version 9.9.1'")));
        assertEquals("7.2.5", info.getVersion(SystemItem.PHP, script("php", "echo 'PHP 7.2.5 (cli)' >&2")));
        assertEquals("4.10", info.getVersion(SystemItem.GRADLE, script("gradle", "printf '\\n---\\nGradle 4.10\\n'")));
    }

    @Test
    void aFailingOrUnreadableToolHasNoVersion() throws IOException {
        SystemInfo info = new SystemInfo();
        String unknown = "Unable to determine version";
        // A non-zero exit, output without a version, or a missing file all give the fixed "Unable
        // to determine version" text, even when a version was printed.
        assertEquals(unknown, info.getVersion(SystemItem.GIT, script("bad-git", "echo 'git version 1.0'; exit 3")));
        assertEquals(unknown, info.getVersion(SystemItem.GIT, script("odd-git", "echo 'no version here'")));
        assertEquals(unknown, info.getVersion(SystemItem.GIT, new File(dir, "missing").getAbsolutePath()));
        // only govendor's exit value is ignored
        assertEquals("v1.0.9", info.getVersion(SystemItem.GOVENDOR, script("govendor", "echo v1.0.9; exit 2")));
    }
}
