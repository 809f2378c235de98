/*
 * Offers helpers that touch the operating system: a shared pool of daemon threads reads input
 * streams fully into UTF-8 strings in the background, and two lookups search the directories on
 * PATH for executables by name. The pool grows on demand, its threads do not keep the JVM alive,
 * and a shutdown hook stops it at exit.
 */
package com.obbevia.util.io;

import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.FileFilter;
import java.io.InputStream;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.apache.commons.lang3.SystemUtils;

/**
 * These are utilities that touch the system.
 */

public class SrcclrIo {

    // ============================================================
    //                      M E M B E R S
    // ============================================================

    private static final ExecutorService EXECUTORS = Executors.newCachedThreadPool(
            new ThreadFactory() {
                // Numbers threads in creation order, giving names "IO Thread 1", "IO Thread 2" and
                // so on.
                private final AtomicInteger count = new AtomicInteger();

                @Override
                public Thread newThread(Runnable r) {
                    final Thread t = new Thread(r);
                    t.setName("IO Thread " + count.addAndGet(1));
                    t.setDaemon(true);
                    return t;
                }
            });

    // ************************************************************
    //                          S T A T I C
    // ************************************************************

    static {
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                // shutdownNow interrupts running reads and discards any not yet started.
                EXECUTORS.shutdownNow();
            }
        });
    }

    /**
     * The stream is closed when reading ends, whether or not it fails; a read error surfaces from
     * Future.get as an ExecutionException.
     */
    public static Future<String> readAsync(final InputStream is) {
        return EXECUTORS.submit(new Callable<String>() {
            @Override
            public String call() throws Exception {
                try (InputStream stream = is) {
                    return new String(ByteStreams.toByteArray(stream), Charsets.UTF_8);
                }
            }
        });
    }

    /**
     * Returns the absolute path of the first executable file named exactly name, taking PATH
     * directories in order, or null if none; listFiles gives null for unreadable or non-directory
     * entries, which are skipped.
     */
    public static String resolveExecutable(String name) {
        for (String path : System.getenv("PATH").split(File.pathSeparator)) {
            File[] execs = new File(path).listFiles(new FileFilter() {
                @Override
                public boolean accept(File f) {
                    return f.getName().equals(name) && f.canExecute();
                }
            });
            if (execs != null && execs.length > 0) {
                return execs[0].getAbsolutePath();
            }
        }
        return null;
    }

    /**
     * Matches a trailing lower-case .exe, .bat, .com or .cmd; "git.exe" strips to "git".
     */
    private static final String EXTENSION_PATTERN = "\\.((?:exe)|(?:bat)|(?:com)|(?:cmd))" +
            "$";

    /**
     * Names not found are absent from the map, and an unset PATH gives an empty map.
     */
    public static ImmutableMap<String, String> resolveExecutables(final Collection<String> names) {
        Map<String, String> executables = Maps.newHashMap();
        final String systemPath = System.getenv("PATH");
        if (systemPath != null) {
            for (String path : systemPath.split(File.pathSeparator)) {
                File[] execs = new File(path).listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File f) {
                        // On Windows a file qualifies by extension and requested base name alone;
                        // canExecute is not consulted.
                        if (SystemUtils.IS_OS_WINDOWS) {
                            return Pattern.compile(EXTENSION_PATTERN).matcher(f.getName()).find()
                                    && names.contains(f.getName().replaceAll(EXTENSION_PATTERN, ""));
                        }
                        return names.contains(f.getName()) && f.canExecute();
                    }
                });
                if (execs != null) {
                    for (File f : execs) {
                        final String exeName = SystemUtils.IS_OS_WINDOWS ?
                                f.getName().replaceAll(EXTENSION_PATTERN, "") : f.getName();
                        // First hit wins, so earlier PATH directories shadow later ones; within a
                        // directory, which of "git.exe" and "git.bat" is kept follows listing
                        // order.
                        if (!executables.containsKey(exeName)) {
                            executables.put(exeName, f.getAbsolutePath());
                        }
                    }
                }
            }
        }
        return ImmutableMap.copyOf(executables);
    }
}
