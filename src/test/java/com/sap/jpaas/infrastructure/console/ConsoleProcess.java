package com.sap.jpaas.infrastructure.console;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs ConsoleClient in a child JVM, as the start script does, on the test class path, in an SDK
 * folder of the test's own.
 */
public class ConsoleProcess {

    final int exitCode;
    final String out;
    final String err;

    private ConsoleProcess(int exitCode, String out, String err) {
        this.exitCode = exitCode;
        this.out = out;
        this.err = err;
    }

    /**
     * Lays out an SDK folder with the given sdk.version lines (none: no sdk.version) and returns
     * its tools folder.
     */
    static File sdk(File root, String... sdkVersionLines) throws IOException {
        File tools = new File(root, "tools");
        tools.mkdirs();
        if (sdkVersionLines.length > 0) {
            Files.write(new File(root, "sdk.version").toPath(), Arrays.asList(sdkVersionLines), StandardCharsets.UTF_8);
        }
        return tools;
    }

    static ConsoleProcess run(File tools, String... args) throws IOException, InterruptedException {
        return run(tools, new ArrayList<String>(), args);
    }

    /**
     * @param jvmOptions system properties for the child JVM
     */
    static ConsoleProcess run(File tools, List<String> jvmOptions, String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<String>();
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add("-Dneo.base.location=" + tools.getAbsolutePath());
        command.add("-Dneo.logging.location=" + new File(tools, "log").getAbsolutePath());
        command.add("-Djava.io.tmpdir=" + tools.getAbsolutePath());
        command.addAll(jvmOptions);
        command.add(ConsoleClient.class.getName());
        command.addAll(Arrays.asList(args));
        File out = new File(tools, "out.txt");
        File err = new File(tools, "err.txt");
        Process process = new ProcessBuilder(command).redirectOutput(out).redirectError(err).start();
        process.getOutputStream().close();
        int exitCode = process.waitFor();
        return new ConsoleProcess(exitCode, read(out), read(err));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
