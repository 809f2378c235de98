/*
 * Holds one collected item: the SystemItem, a value with its display title (OS name, Java vendor
 * or executable path), and the version text. Its fields are final and are filled through the
 * fluent Builder.
 */
package com.obbevia.util.system;

public class SystemInfoResult {

    private final SystemItem item;
    private final String value;
    private final String valueTitle;
    private final String version;

    /**
     * Setters can be called in any order, and a field left unset stays null. build copies the
     * current fields, so one builder can produce several results.
     */
    public static class Builder {
        private SystemItem item;
        private String value;
        private String valueTitle;
        private String version;

        public Builder withItem(SystemItem item) {
            this.item = item;
            return this;
        }

        public Builder withValue(String value) {
            this.value = value;
            return this;
        }

        public Builder withValueTitle(String valueTitle) {
            this.valueTitle = valueTitle;
            return this;
        }

        public Builder withVersion(String version) {
            this.version = version;
            return this;
        }

        public SystemInfoResult build() {
            return new SystemInfoResult(this);
        }
    }

    /**
     * Copies each field from the builder at call time; later calls on the builder do not change
     * this result.
     */
    public SystemInfoResult(Builder builder) {
        this.item = builder.item;
        this.value = builder.value;
        this.valueTitle = builder.valueTitle;
        this.version = builder.version;
    }

    public SystemItem getItem() {
        return item;
    }

    public String getValue() {
        return value;
    }

    public String getValueTitle() {
        return valueTitle;
    }

    public String getVersion() {
        return version;
    }
}
