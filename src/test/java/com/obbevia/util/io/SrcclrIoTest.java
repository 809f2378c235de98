/*
 * Checks SrcclrIo's lookup of executables on the PATH and its asynchronous reading of a stream. It
 * needs git installed on the PATH.
 */
package com.obbevia.util.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableMap;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class SrcclrIoTest {

    @Test
    void findsExecutablesOnThePath() {
        String git = SrcclrIo.resolveExecutable("git");
        assertTrue(new File(git).canExecute());
        assertNull(SrcclrIo.resolveExecutable("no-such-tool-here"));
        // resolveExecutables maps only the names it finds, leaving out any that cannot be
        // resolved.
        assertEquals(ImmutableMap.of("git", git), SrcclrIo.resolveExecutables(Arrays.asList("git", "no-such-tool-here")));
    }

    @Test
    void readsAStreamAsUtf8() throws Exception {
        // The bytes are decoded as UTF-8, so the accented letter and the newline survive; get
        // waits for the future to complete.
        assertEquals("héllo\n", SrcclrIo.readAsync(
                new ByteArrayInputStream("héllo\n".getBytes(StandardCharsets.UTF_8))).get());
    }
}
