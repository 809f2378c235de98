/*
 * Reads the main manifest attributes of a jar stream and turns each attribute group into one
 * normalized fingerprint through TokenFingerprintResolver, so a jar yields zero, one or two
 * fingerprints. The vendor id with title group is tried first, then the bundle symbolic name.
 */
package com.obbevia.util.fingerprints;

import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

import javax.annotation.concurrent.Immutable;

/**
 * This class lets you resolve the manifest fingerprints from the input stream
 * of a jar file.
 *
 */
@Immutable
public final class ManifestFingerprintResolver {
    
    private static final TokenFingerprintResolver TOKEN_RESOLVER = new TokenFingerprintResolver();
    /**
     * Each inner list forms one fingerprint, and the values of one group merge into a single token
     * set.
     */
    private static final ImmutableList<ImmutableList<String>> ATTRIBUTES = ImmutableList.of(
            ImmutableList.of("Implementation-Vendor-Id", "Implementation-Title"),
            ImmutableList.of("Bundle-SymbolicName"));
    
    public List<String> resolve(InputStream input) throws IOException {
        final List<String> fingerprints = new ArrayList<>();
        // The caller's stream is wrapped but not closed here.
        JarInputStream jarStream = new JarInputStream(input);
        Manifest mf = jarStream.getManifest();
        for (ImmutableList<String> attributes : ATTRIBUTES) {
            String fingerprint = fingerprint(mf, attributes);
            if (fingerprint != null) {
                fingerprints.add(fingerprint);
            }
        }
        return fingerprints;
    }
    
    private String fingerprint(Manifest mf, ImmutableList<String> attributes) {
        final ImmutableList.Builder<String> builder = new ImmutableList.Builder<>();
        for (String attribute : attributes) {
            // A missing manifest stops at the first attribute and leaves the builder empty, so no
            // fingerprint is made.
            if (mf == null || mf.getMainAttributes() == null) {
                break;
            }
            final String token = mf.getMainAttributes().getValue(attribute);
            if (token != null) {
                builder.add(token);
            }
        }
        final ImmutableList<String> list = builder.build();
        // Only values that are present are joined, so a title without a vendor id still counts;
        // for example, org.example and My-Lib become example:lib:my:org.
        return !list.isEmpty() ? TOKEN_RESOLVER.resolve(list) : null;
    }
}
