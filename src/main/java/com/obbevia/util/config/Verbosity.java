/*
 * Three output levels, each carrying a fixed display title that getTitle returns.
 */
package com.obbevia.util.config;

public enum Verbosity {
    SILENT("Silent"),
    NORMAL("Normal"),
    VERBOSE("Verbose");

    private final String title;

    private Verbosity(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }
}
