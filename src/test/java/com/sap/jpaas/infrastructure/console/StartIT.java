/*
 * Integration tests that run console commands against an SDK prepared for each test and check the
 * exit code, standard output and standard error of each run. setUp hands the rule's temporary
 * folder to ConsoleProcess.builtSdk and keeps the tools folder it returns. Every
 * ConsoleProcess.run call takes that folder first, then the command line arguments. Some tests
 * change files there, deleting sdk.version or writing logs, so they depend on setUp preparing the
 * SDK again before each test.
 */
package com.sap.jpaas.infrastructure.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs of the built SDK, run through tools/neo.sh.
 */
public class StartIT {

    /**
     * JUnit creates this folder before each test and deletes it afterwards; it is the root handed
     * to builtSdk.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File tools;

    @Before
    public void setUp() throws Exception {
        tools = ConsoleProcess.builtSdk(folder.getRoot());
    }

    @Test
    public void noArguments() throws Exception {
        ConsoleProcess result = ConsoleProcess.run(tools);
        // Running with no arguments ends with exit code 40, the same code versionRefusesXmlOutput
        // expects for an output format that version does not accept.
        assertEquals(40, result.exitCode);
        assertTrue(result.err, result.err.contains("No arguments specified"));
    }

    @Test
    public void helpListsGroupsCommandsAndDescriptions() throws Exception {
        ConsoleProcess result = ConsoleProcess.run(tools, "help");
        assertEquals(0, result.exitCode);
        // The match includes exact spacing: a group header " --- system ---", two spaces before
        // each command name and eight before its description, so any change of layout fails this
        // test.
        assertTrue(result.out, result.out.contains(" --- system ---\n  help\n        Command line arguments help\n"
            + "  man\n        Shows the manual page of a command\n"));
    }

    @Test
    public void helpOfACommandShowsHiddenParametersOnlyWithAll() throws Exception {
        ConsoleProcess help = ConsoleProcess.run(tools, "help", "version");
        assertTrue(help.out, help.out.contains("Usage: neo version [parameters]") && help.out.contains("-j, --jars"));
        // --host is a hidden parameter of version: plain help leaves it out, and the last
        // assertion shows it listed once -a is given.
        assertFalse(help.out, help.out.contains("--host"));
        // Both ways of asking for a command's help must give exactly the same text.
        assertEquals(help.out, ConsoleProcess.run(tools, "version", "--help").out);
        assertTrue(ConsoleProcess.run(tools, "help", "-a", "version").out.contains("-h, --host"));
    }

    @Test
    public void versionListsJarsAndCommandsWithTheirVersions() throws Exception {
        ConsoleProcess result = ConsoleProcess.run(tools, "version", "-c", "-j");
        assertEquals(0, result.exitCode);
        // Both header lines depend on the sdk.version file beside the tools folder;
        // versionWithoutSdkVersionFileIsUnknown shows them falling back to <unknown> once that
        // file is gone.
        assertTrue(result.out, result.out.startsWith("SDK version    : 2.1.0\nRuntime        : neo-java-web\n"));
        // (?s) lets .* run across lines; -j lists each jar by its path under tools/lib with its
        // version, and -c lists commands as group:name.
        assertTrue(result.out, result.out.matches("(?s).*/tools/lib/console-2\\.1\\.0\\.jar   2\\.1\\.0\n.*      system:man\n.*"));
        assertTrue(ConsoleProcess.run(tools, "version", "-c").out.contains("   system:version       2.1.0\n"));
    }

    @Test
    public void versionRefusesXmlOutput() throws Exception {
        assertEquals(40, ConsoleProcess.run(tools, "version", "--output", "xml").exitCode);
    }

    @Test
    public void versionWithoutSdkVersionFileIsUnknown() throws Exception {
        // The path resolves to sdk.version in the parent of tools; the result of delete is not
        // checked.
        new File(tools, "../sdk.version").delete();
        ConsoleProcess result = ConsoleProcess.run(tools, "version");
        assertTrue(result.out, result.out.startsWith("SDK version    : <unknown>\nRuntime        : <unknown>\n"));
    }

    @Test
    public void manNeedsOneCommandName() throws Exception {
        ConsoleProcess result = ConsoleProcess.run(tools, "man", "version");
        assertEquals(0, result.exitCode);
        // A command without a man page still exits with 0, while a missing command name exits with
        // 1 and is reported on standard error.
        assertEquals("No man page found for [version]\n", result.out);
        result = ConsoleProcess.run(tools, "man");
        assertEquals(1, result.exitCode);
        assertTrue(result.err, result.err.contains("No command name specified"));
    }

    @Test
    public void runLogsMaskedArgumentsAndPurgesOldLogs() throws Exception {
        File log = new File(tools, "log");
        log.mkdirs();
        File old = new File(log, "neo_1.log");
        old.createNewFile();
        // Backdated 31 days so that the next run treats it as old and removes it.
        old.setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(31));
        ConsoleProcess.run(tools, "version", "-p", "secret");
        assertFalse(old.exists());
        File[] logs = log.listFiles();
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName(), logs[0].getName().matches("neo_\\d+\\.log"));
        String text = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        // The value after -p appears as asterisks in the log, and the plain value must not appear
        // anywhere in it.
        assertTrue(text, text.contains("Arguments:   -p ********"));
        assertFalse(text, text.contains("secret"));
        ConsoleProcess.run(tools, "version");
        // A second run adds its own log beside the first instead of replacing it, so a recent log
        // survives the purge.
        assertEquals(2, log.list().length);
    }
}
