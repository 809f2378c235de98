/*
 * Pairs the collected results, keyed by SystemItem, with the set of items not found, and renders
 * both as a text report framed by asterisks.
 */
package com.obbevia.util.system;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

public class SystemInfoResults {
    private final ImmutableMap<SystemItem, SystemInfoResult> values;
    private final ImmutableSet<SystemItem> notFound;

    public SystemInfoResults (ImmutableMap<SystemItem, SystemInfoResult> values, ImmutableSet<SystemItem> notFound) {
        this.values = values;
        this.notFound = notFound;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(Strings.repeat("*", 30)).append(" System Info ").append(Strings.repeat("*", 30)).append("\n*\n");

        // Each found item gets one line: the title padded to 12 characters, "version=..." padded
        // to 25, then title=value. For example, Git at 2.30.1 prints "Git" plus 9 spaces, then
        // "version=2.30.1" plus 11 spaces.
        for (SystemInfoResult tr : values.values()) {
            sb.append("* ");
            sb.append(Strings.padEnd(tr.getItem().toString(), 12, ' ')).append(Strings.padEnd(String.format("version=%s", tr.getVersion()), 25, ' '));
            sb.append(String.format("%s=%s\n", tr.getValueTitle(), tr.getValue()));
        }

        sb.append("*\n");

        for (SystemItem item : notFound) {
            sb.append(String.format("* Not Found: %s\n", item));

        }

        sb.append("*\n").append(Strings.repeat("*", 74));

        return sb.toString();
    }


    /**
     * Returns null for an item that was not collected, and SystemItem.assess reports that as a
     * missing installation.
     */
    public SystemInfoResult getItem(SystemItem item) {
        return this.values.get(item);
    }

    public ImmutableMap<SystemItem, SystemInfoResult> getAllItems(){
        return values;
    }
}
