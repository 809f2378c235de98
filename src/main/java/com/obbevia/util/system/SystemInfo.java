/*
 * Collects the OS name and version, the Java vendor and version, and, for each tool whose
 * executable can be found, its resolved path and a version parsed from running it. perform and
 * performOnItems create a fresh instance and call performInner. findExecutables maps SystemItem
 * values to paths through SrcclrIo.resolveExecutables, and getSystemItemInfo turns each found path
 * into a result by calling getVersion. getVersion starts the tool with the item's version
 * arguments and matches its output against the item's pattern. Items whose executable was not
 * found are returned in a separate missing set beside the result map.
 */
package com.obbevia.util.system;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.obbevia.util.io.SrcclrIo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemInfo {

    private static final Logger LOGGER = LoggerFactory.getLogger(SystemInfo.class);

    /**
     * Prints the full report through SystemInfoResults.toString.
     */
    public static void main(String[] args) throws IOException {
        System.out.println(SystemInfo.perform());
    }

    public static SystemInfoResults perform() throws IOException{
        SystemInfo info = new SystemInfo();
        return info.performInner();
    }

    public static SystemInfoResults performOnItems(Set<SystemItem> systemItems) throws IOException{
        SystemInfo info = new SystemInfo();
        return info.performInner(systemItems);
    }

    @VisibleForTesting
    SystemInfo() {
    }

    /**
     * OS and Java come from JVM system properties rather than from a process, so both are always
     * in the result; every other item with an executable is looked up and, if found, run for its
     * version.
     */
    public SystemInfoResults performInner() throws IOException {
        
        ImmutableMap.Builder<SystemItem, SystemInfoResult> results = new ImmutableMap.Builder<>();

        results.put(SystemItem.OS, new SystemInfoResult.Builder()
                .withItem(SystemItem.OS)
                .withValueTitle("Name")
                .withValue(System.getProperty("os.name"))
                .withVersion(System.getProperty("os.version"))
                .build());
        results.put(SystemItem.JAVA, new SystemInfoResult.Builder()
                .withItem(SystemItem.JAVA)
                .withValueTitle("Vendor")
                .withValue(System.getProperty("java.vendor"))
                .withVersion(System.getProperty("java.version"))
                .build());
        
        // Only items with a non-null executable can be resolved, so OS and JAVA never reach
        // findExecutables.
        List<SystemItem> valuesWithExec = SystemItem.getValuesWithExec();
        Map<SystemItem, String> executables = findExecutables(valuesWithExec);
        
        results.putAll(getSystemItemInfo(executables));
        
        // The missing set starts from all SystemItem values, so any item without a resolved path
        // is listed. OS and JAVA are removed because they never have a path. A found tool whose
        // version could not be read still counts as found.
        Set<SystemItem> missing = Sets.newHashSet(SystemItem.values());
        missing.removeAll(executables.keySet());
        missing.remove(SystemItem.OS);
        missing.remove(SystemItem.JAVA);
        
        return new SystemInfoResults(results.build(), ImmutableSet.copyOf(missing));

    }
    
    /**
     * Inspect only a subset of system items. Start by saving the basic OS/Java system items
     * if necessary, then look for only those system items that we're interested in by filtering them
     * out from a list of all supported system items.
     * @param systemItems the system items to inspect
     * @return The SystemInfoResults, containing only those items that were specified by
     * {@code systemItems}. The missing set holds the requested items whose executable was not found.
     * @throws IOException 
     */
    public SystemInfoResults performInner(Set<SystemItem> systemItems) throws IOException{
        ImmutableMap.Builder<SystemItem, SystemInfoResult> resultsBuilder = new ImmutableMap.Builder<>();

         if(systemItems.contains(SystemItem.OS)){
            resultsBuilder.put(SystemItem.OS, new SystemInfoResult.Builder()
                    .withItem(SystemItem.OS)
                    .withValueTitle("Name")
                    .withValue(System.getProperty("os.name"))
                    .withVersion(System.getProperty("os.version"))
                    .build());
        }
        if(systemItems.contains(SystemItem.JAVA)){
            resultsBuilder.put(SystemItem.JAVA, new SystemInfoResult.Builder()
                    .withItem(SystemItem.JAVA)
                    .withValueTitle("Vendor")
                    .withValue(System.getProperty("java.vendor"))
                    .withVersion(System.getProperty("java.version"))
                    .build());
        }
        
        // Walking valuesWithExec in enum order and keeping only requested items drops OS, JAVA and
        // any unrequested tool before names are resolved.
        List<SystemItem> valuesWithExec = SystemItem.getValuesWithExec();

        List<SystemItem> filteredItems = new ArrayList<>();
        for(SystemItem systemItem : valuesWithExec){
            if(systemItems.contains(systemItem)){
                filteredItems.add(systemItem);
            }
        }
        Map<SystemItem,String> executables = findExecutables(filteredItems);

        ImmutableMap<SystemItem,SystemInfoResult> partialResults = getSystemItemInfo(executables);
        resultsBuilder.putAll(partialResults);
        
        // Missing starts from the requested set, so unrequested items are never reported. Example:
        // a request for {OS, GIT, MAVEN} with only git resolvable gives results for OS and GIT and
        // a missing set of {MAVEN}.
        Set<SystemItem> missing = Sets.newHashSet(systemItems);
        missing.removeAll(executables.keySet());
        missing.remove(SystemItem.OS);
        missing.remove(SystemItem.JAVA);
        
        return new SystemInfoResults(resultsBuilder.build(), ImmutableSet.copyOf(missing));
    }
    
    /**
     * Each found executable becomes a result titled "Path" whose value is the resolved path.
     * getVersion waits for each process in turn, so the total time grows with the number of found
     * tools.
     */
    private ImmutableMap<SystemItem,SystemInfoResult> getSystemItemInfo(Map<SystemItem, String> executables){
         ImmutableMap.Builder<SystemItem, SystemInfoResult> results = new ImmutableMap.Builder<>();
        for (Map.Entry<SystemItem, String> entry : executables.entrySet()) {
            results.put( entry.getKey(), new SystemInfoResult.Builder()
                    .withItem(entry.getKey())
                    .withValueTitle("Path")
                    .withValue(entry.getValue())
                    .withVersion(getVersion(entry.getKey(), entry.getValue()))
                    .build());
        }
        return results.build();
    }

    /**
     * The command is the executable path followed by the item's version arguments; for SBT that is
     * the path, -Dsbt.log.noformat=true, sbtVersion. The method is package-private so tests can
     * override it and avoid starting real processes.
     */
    @VisibleForTesting
    Process getProcess(String exePath, List<String> versionOption) throws IOException {
        ArrayList<String> command = new ArrayList<>(); 
        command.add(exePath);
        command.addAll(versionOption);
        return new ProcessBuilder().command(command).start();
    }

    /**
     * Returns the named group "version" from the first stream, stdout and then stderr, whose whole
     * text matches the item's pattern. A launch, wait or read failure, a nonzero exit (except for
     * GOVENDOR), a missing pattern or no match all yield the fixed unknown text.
     */
    @VisibleForTesting
    String getVersion(SystemItem item, String exePath) {
        final String unknown = "Unable to determine version";
        try {
            Process process = getProcess(exePath, item.getVersionArgument());
            // Both streams are read asynchronously before waitFor, so a process that fills one
            // pipe buffer is not left blocked waiting for a reader.
            Future<String> output = SrcclrIo.readAsync(process.getInputStream());
            Future<String> error = SrcclrIo.readAsync(process.getErrorStream());

            int retCode = process.waitFor();

            if (retCode != 0 && !item.equals(SystemItem.GOVENDOR)) {
                // Return codes are ignored for Govendor only.
                LOGGER.warn("{} returned with a nonzero value {}:\n\nstdout output: {}\n\nstderr output: {}",exePath, retCode, output.get(), error.get());
                return unknown;
            }

            Pattern pattern = item.getVersionPattern();
            if (pattern == null) {
                LOGGER.error("Version extraction pattern missing for " + item);
                return unknown;
            }

            // matches() must consume the whole output, which is why the patterns end in .*? with
            // DOTALL to absorb trailing lines; stderr is tried only when stdout does not match.
            for (Future<String> outFuture : Arrays.asList(output, error)) {
                Matcher m = pattern.matcher(outFuture.get());

                if (m.matches()) {
                    return m.group("version");
                }
            }
        } catch (Exception ex) {
            // The exception is logged at info level and swallowed, so one failing tool does not
            // abort collection of the others.
            LOGGER.info("Couldn't execute " + exePath, ex);
        }

        return unknown;
    }

    @VisibleForTesting
    Map<String, String> resolveExecutables(Collection<String> nameList) {
        return SrcclrIo.resolveExecutables(nameList);
    }

    /**
     * Resolves all names in one call, then keeps only items whose executable name is a key of the
     * returned map. An absent item is simply left out, and callers treat that as missing.
     */
    @VisibleForTesting
    Map<SystemItem, String> findExecutables(List<SystemItem> valuesWithExec) {
        Map<SystemItem, String> executables = new HashMap<>();
        ArrayList<String> nameList = new ArrayList<>();

        for (SystemItem item : valuesWithExec) {
            nameList.add(item.getExecutable());
        }

        Map<String, String> exes = resolveExecutables(nameList);

        for (SystemItem item : valuesWithExec) {
            String executable = item.getExecutable();

            if (exes.containsKey(executable)) {
                executables.put(item, exes.get(executable));
            }
        }

        return executables;
    }

}
