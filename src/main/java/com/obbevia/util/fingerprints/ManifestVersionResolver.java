/*
 * Collects version strings from a jar manifest, first from the main section and then from each
 * per-entry section. It picks the first one found as the jar's version, normalized through the
 * shared VersionResolver. readManifest and resolve(List) can be called separately to inspect the
 * candidates before one is chosen.
 */
package com.obbevia.util.fingerprints;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

import javax.annotation.concurrent.Immutable;

@Immutable
public class ManifestVersionResolver {

    /**
     * Checked in this order in every section, so within a section Implementation-Version comes
     * before Bundle-Version.
     */
    private static final ImmutableList<String> VERSION_ATTRIBUTES = ImmutableList.of(
            "Implementation-Version", "Bundle-Version");
    private static final VersionResolver VERSION_RESOLVER = VersionResolver.getInstance();

    public List<String> readManifest(final InputStream input) throws IOException {
        List<String> entries = new ArrayList<String>();

        JarInputStream jarStream = new JarInputStream(input);
        Manifest mf = jarStream.getManifest();
        // A jar without a manifest gives an empty list, which resolve turns into null.
        if (mf == null) {
            return entries;
        }

        // Main-section values come first, and per-entry values are appended after them.
        entries = versionSearch(mf.getMainAttributes());
        for (Attributes attrs : mf.getEntries().values()) {
            entries.addAll(versionSearch(attrs));
        }
        return entries;
    }

    public String resolve(List<String> entries) {
        // Only the first candidate is used.
        return !entries.isEmpty() ? VERSION_RESOLVER.resolve(entries.get(0)).getVersionString() : null;
    }

    public String resolve(InputStream input) throws IOException {
        return resolve(readManifest(input));
    }

    private List<String> versionSearch(Attributes attributes) {
        final List<String> versions = Lists.newArrayList();
        for (String attribute: VERSION_ATTRIBUTES) {
            final String v = attributes.getValue(attribute);
            if (v != null) {
                versions.add(v);
            }
        }
        return versions;
    }
}
