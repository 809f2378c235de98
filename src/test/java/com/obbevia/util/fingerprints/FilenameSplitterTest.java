package com.obbevia.util.fingerprints;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class FilenameSplitterTest {

    @Test
    void splitsNameVersionAndExtension() {
        assertEquals(new FilenameSplitter.LibData("commons-lang", "2.6", "jar"),
                FilenameSplitter.split("commons-lang-2.6.jar"));
    }

    @Test
    void versionIsOptionalAndExtensionRequired() {
        assertEquals(new FilenameSplitter.LibData("guava", null, "jar"), FilenameSplitter.split("guava.jar"));
        assertEquals(new FilenameSplitter.LibData("jackson_core", "2.9", "jar"),
                FilenameSplitter.split("jackson_core_2.9.jar"));
        assertEquals(new FilenameSplitter.LibData("a", "1.0.tar", "gz"), FilenameSplitter.split("a.1.0.tar.gz"));
        assertNull(FilenameSplitter.split("README"));
    }
}
