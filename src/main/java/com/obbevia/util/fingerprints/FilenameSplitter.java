/*
 * Splits a file name into library name, optional version and extension with one whole-string
 * regular expression, returning the parts as an immutable value object, or null when the name does
 * not fit.
 */
package com.obbevia.util.fingerprints;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class FilenameSplitter {
    
    @Immutable
    public static final class LibData {
        
        private final String libraryName;
        /**
         * Null when the file name carries no version part.
         */
        private final String libraryVersion;
        private final String extension;
        
        public LibData(String libraryName, String libraryVersion, String extension) {
            this.libraryName = libraryName;
            this.libraryVersion = libraryVersion;
            this.extension = extension;
        }
        
        public String getLibraryName() {
            return libraryName;
        }
        
        public String getLibraryVersion() {
            return libraryVersion;
        }
        
        public String getExtension() {
            return extension;
        }
        
        @Override
        public String toString() {
            // Orders the parts as name, extension, version, which differs from the constructor's
            // order.
            return libraryName + ":" + extension + ":" + libraryVersion;
        }
        
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof LibData)) {
                return false;
            }
            final LibData other = LibData.class.cast(obj);
            return Objects.equals(libraryName, other.libraryName) &&
                    Objects.equals(libraryVersion, other.libraryVersion) &&
                    Objects.equals(extension, other.extension);
        }
        
        @Override
        public int hashCode() {
            return Objects.hash(libraryName, libraryVersion, extension);
        }
    }
    
    // Name, an optional version starting with a digit after a separator, and the extension.
    private static final Pattern FILENAME_PATTERN = Pattern.compile("(.+?)(?:[\\.\\-_](\\d.*))??\\.(\\w+)");
    
    /**
     * The name part is lazy and the version group prefers to be absent, so the version starts at
     * the first separator followed by a digit that still leaves a final dot and extension:
     * commons-lang3-3.4.jar gives commons-lang3, 3.4 and jar, while guava.jar gives guava, null
     * and jar. A name without a dot and word-character extension returns null.
     */
    public static LibData split(String filename) {
        final Matcher m = FILENAME_PATTERN.matcher(filename);
        if (!m.matches()) {
            return null;
        }
        return new LibData(m.group(1), m.group(2), m.group(3));
    }
    
    private FilenameSplitter() {}
}
