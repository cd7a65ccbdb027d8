package com.sap.jpaas.infrastructure.console;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Runs the program in a child JVM, in an SDK folder of the test's own: the built SDK through its
 * start script, or ConsoleClient on the test class path with the options that the script sets.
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
     * its tools folder. The program is run on the test class path.
     */
    static File sdk(File root, String... sdkVersionLines) throws IOException {
        File tools = new File(root, "sdk/tools");
        tools.mkdirs();
        if (sdkVersionLines.length > 0) {
            Files.write(new File(root, "sdk/sdk.version").toPath(), Arrays.asList(sdkVersionLines), StandardCharsets.UTF_8);
        }
        return tools;
    }

    /**
     * Copies the SDK folder that the build laid out and returns its tools folder. The program is
     * run by its start script, tools/neo.sh.
     */
    static File builtSdk(File root) throws IOException {
        File sdk = new File(root, "sdk");
        FileUtils.copyDirectory(new File(System.getProperty("sdk.folder")), sdk);
        FileUtils.deleteDirectory(new File(sdk, "tools/log")); // left by runs of the built SDK itself
        new File(sdk, "tools/neo.sh").setExecutable(true);
        return new File(sdk, "tools");
    }

    static ConsoleProcess run(File tools, String... args) throws IOException, InterruptedException {
        return run(tools, new ArrayList<String>(), "", args);
    }

    /**
     * Runs the program from the SDK's root folder's parent, with java.io.tmpdir in a folder of its
     * own beside the SDK.
     *
     * @param jvmOptions options for the JVM, such as system properties
     * @param input what the user types
     */
    static ConsoleProcess run(File tools, List<String> jvmOptions, String input, String... args)
        throws IOException, InterruptedException {
        File root = tools.getParentFile().getParentFile();
        File tmp = new File(root, "tmp");
        tmp.mkdirs();
        List<String> options = new ArrayList<String>(jvmOptions);
        options.add("-Djava.io.tmpdir=" + tmp.getAbsolutePath());
        List<String> command = new ArrayList<String>();
        File script = new File(tools, "neo.sh");
        if (script.isFile()) {
            command.add(script.getAbsolutePath());
        } else {
            command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
            command.add("-cp");
            command.add(System.getProperty("java.class.path"));
            command.add("-Dneo.base.location=" + tools.getAbsolutePath());
            command.add("-Dneo.logging.location=" + new File(tools, "log").getAbsolutePath());
            command.addAll(options);
            command.add(ConsoleClient.class.getName());
        }
        command.addAll(Arrays.asList(args));
        File out = new File(root, "out.txt");
        File err = new File(root, "err.txt");
        ProcessBuilder builder = new ProcessBuilder(command).directory(root).redirectOutput(out).redirectError(err);
        builder.environment().put("JAVA_OPTS", String.join(" ", options));
        Process process = builder.start();
        process.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
        process.getOutputStream().close();
        int exitCode = process.waitFor();
        return new ConsoleProcess(exitCode, read(out), read(err));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
