package com.obbevia.util.fingerprints;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ManifestResolversTest {

    @TempDir
    File dir;

    private File jar(Manifest manifest) throws IOException {
        File file = File.createTempFile("lib", ".jar", dir);
        try (JarOutputStream out = manifest == null
                ? new JarOutputStream(new FileOutputStream(file))
                : new JarOutputStream(new FileOutputStream(file), manifest)) {
            out.putNextEntry(new JarEntry("a/A.class"));
            out.write(new byte[] {1, 2, 3});
        }
        return file;
    }

    private static Manifest manifest(String... mainAttributes) {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        for (int i = 0; i < mainAttributes.length; i += 2) {
            manifest.getMainAttributes().putValue(mainAttributes[i], mainAttributes[i + 1]);
        }
        return manifest;
    }

    private static String version(File jar) throws IOException {
        try (InputStream in = new FileInputStream(jar)) {
            return new ManifestVersionResolver().resolve(in);
        }
    }

    @Test
    void readsTheVersionFromTheManifest() throws IOException {
        assertEquals("2:6", version(jar(manifest("Implementation-Version", "2.6", "Bundle-Version", "3.0"))));
    }

    @Test
    void versionFallsBackToBundleVersionThenSectionsThenNull() throws IOException {
        assertEquals("3:1", version(jar(manifest("Bundle-Version", "3.1.0"))));

        Manifest sectionOnly = manifest();
        Attributes section = new Attributes();
        section.putValue("Implementation-Version", "4.2");
        sectionOnly.getEntries().put("a/", section);
        assertEquals("4:2", version(jar(sectionOnly)));

        Manifest both = manifest("Bundle-Version", "1.1");
        both.getEntries().put("a/", section);
        assertEquals("1:1", version(jar(both)));

        assertNull(version(jar(manifest())));
        assertNull(version(jar(null)));
    }

    @Test
    void fingerprintsTheJarFromItsManifest() throws IOException {
        File jar = jar(manifest(
                "Implementation-Vendor-Id", "org.apache",
                "Implementation-Title", "Commons-Lang",
                "Bundle-SymbolicName", "org.apache.commons.lang3"));
        try (InputStream in = new FileInputStream(jar)) {
            assertEquals(Arrays.asList("apache:commons:lang:org", "apache:commons:lang3:org"),
                    new ManifestFingerprintResolver().resolve(in));
        }
    }

    @Test
    void fingerprintsOnlyTheAttributesPresent() throws IOException {
        try (InputStream in = new FileInputStream(jar(manifest("Bundle-SymbolicName", "com.google.guava")))) {
            assertEquals(Arrays.asList("com:google:guava"), new ManifestFingerprintResolver().resolve(in));
        }
        try (InputStream in = new FileInputStream(jar(null))) {
            assertTrue(new ManifestFingerprintResolver().resolve(in).isEmpty());
        }
    }

    @Test
    void tokenFingerprintsAreLowerCasedSortedAndDeduplicated() {
        TokenFingerprintResolver resolver = new TokenFingerprintResolver();
        assertEquals("core:spring", resolver.resolve("Spring-Core.spring"));
        assertEquals("a:b:c:d:e", resolver.resolve("e_d c:B..a"));
        assertEquals("core:foo:org", resolver.resolve(ImmutableList.of("org.foo", "Foo-Core")));
        assertEquals("", resolver.resolve("--"));
    }
}
