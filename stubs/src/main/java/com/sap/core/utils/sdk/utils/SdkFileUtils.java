/*
 * Stand-in for the platform's outside utility library com.sap.core.utils, which no registry serves:
 * written from what this program calls.
 */
package com.sap.core.utils.sdk.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Files and folders of the SDK.
 */
public class SdkFileUtils {

    private static final File PROC = new File("/proc");

    public static String getTempPath() {
        return System.getProperty("java.io.tmpdir");
    }

    /**
     * The SDK's tools folder, from neo.base.location.
     */
    public static String getCurrentPath() {
        return new File(System.getProperty("neo.base.location", ".")).getAbsolutePath();
    }

    public static void extractZipFile(String zip, String folder) throws IOException {
        try (ZipFile zipFile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(folder, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    target.getParentFile().mkdirs();
                    try (InputStream in = zipFile.getInputStream(entry)) {
                        Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }

    /**
     * Tells whether a process other than this JVM and its ancestors works in the folder or runs
     * something from it. Read from /proc; where there is none, no process is seen.
     */
    public static boolean checkIfDirectoryIsUsed(File directory) {
        String folder = directory.getAbsoluteFile().toPath().normalize().toString();
        Set<String> own = ownProcesses();
        String[] pids = PROC.list();
        if (pids == null) {
            return false;
        }
        for (String pid : pids) {
            if (!pid.matches("\\d+") || own.contains(pid)) {
                continue;
            }
            try {
                if (isInside(Files.readSymbolicLink(Paths.get("/proc", pid, "cwd")).toString(), folder)) {
                    return true;
                }
                byte[] cmdline = Files.readAllBytes(Paths.get("/proc", pid, "cmdline"));
                for (String arg : new String(cmdline, StandardCharsets.UTF_8).split("\0")) {
                    if (isInside(arg, folder)) {
                        return true;
                    }
                }
            } catch (IOException e) {
                // the process has ended, or is not ours to read
            }
        }
        return false;
    }

    private static boolean isInside(String path, String folder) {
        return path.equals(folder) || path.startsWith(folder + File.separator);
    }

    /**
     * This process and its ancestors, by the parent ids in /proc/<pid>/stat.
     */
    private static Set<String> ownProcesses() {
        Set<String> own = new HashSet<String>();
        try {
            String pid = Files.readSymbolicLink(Paths.get("/proc/self")).toString();
            while (!"0".equals(pid) && own.add(pid)) {
                String stat = new String(Files.readAllBytes(Paths.get("/proc", pid, "stat")), StandardCharsets.UTF_8);
                // the name in brackets may hold spaces: the parent id is the second field after it
                pid = stat.substring(stat.lastIndexOf(')') + 2).split(" ")[1];
            }
        } catch (IOException e) {
            // no /proc: nothing is skipped
        }
        return own;
    }
}
