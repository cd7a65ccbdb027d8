/*
 * Checks ConsoleClient end to end by running it in a child JVM against a bare SDK folder whose
 * sdk.version names release 2.1.0. The tests cover spelling suggestions, grouped help, parameter
 * validation, JSON output, composite commands and progress monitoring. The TemporaryFolder rule
 * gives each test a fresh root, so setUp lays out a new SDK and no test sees another's files. Each
 * test starts one or more processes through ConsoleProcess.run and asserts on the exit code and
 * the captured output and error text.
 */
package com.sap.jpaas.infrastructure.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConsoleClientTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File tools;

    @Before
    public void setUp() throws Exception {
        tools = ConsoleProcess.sdk(folder.getRoot(), "release.version=2.1.0", "runtime.id=neo-java-web",
            "runtime.version=2", "structure.version=1");
    }

    @Test
    public void misspeltCommandSuggestsTheNearestNames() throws Exception {
        // versoin is close to version, so both version and system:version must be offered. An
        // unknown command exits with 2.
        ConsoleProcess result = ConsoleProcess.run(tools, "versoin");
        assertEquals(2, result.exitCode);
        // Only the text from the suggestion heading onwards is searched. Without the heading,
        // indexOf gives -1 and substring throws, which fails the test.
        String suggestions = result.err.substring(result.err.indexOf("Did you mean one of these?\n"));
        assertTrue(result.err, suggestions.contains("\tsystem:version\n") && suggestions.contains("\tversion\n"));
    }

    @Test
    public void helpPrintsParameterGroupsInTheirOrder() throws Exception {
        ConsoleProcess result = ConsoleProcess.run(tools, "help", "ordered");
        assertEquals(0, result.exitCode);
        // OrderedHelpCommand's @GroupsOrder puts target before connection, against the alphabet.
        // The first heading must sit after position 0, and the second must come after the first.
        int target = result.out.indexOf("  --- target ---");
        int connection = result.out.indexOf("  --- connection ---");
        assertTrue(result.out, target > 0 && connection > target);
        // Within target, rank 1 (--account) prints before rank 2 (--application).
        assertTrue(result.out, result.out.indexOf("--account") < result.out.indexOf("--application"));
    }

    @Test
    public void invalidParameterValueIsNamedWithItsAliases() throws Exception {
        ConsoleProcess result = ConsoleProcess.run(tools, "ordered", "-a", "1account", "-b", "app");
        // A value refused by a validator exits with 40, and the message shows the short name with
        // its alias in parentheses.
        assertEquals(40, result.exitCode);
        assertTrue(result.err, result.err.contains("Parameter -a (--account) with value '1account' is not valid. "));
    }

    @Test
    public void capitalsInApplicationNameOnlyWarn() throws Exception {
        // Capitals in the application name only bring a warning, and the name prints unchanged. A
        // subaccount with capitals is refused with 40.
        ConsoleProcess result = ConsoleProcess.run(tools, "ordered", "-a", "account1", "-b", "MyApp");
        assertEquals(0, result.exitCode);
        assertTrue(result.out, result.out.contains("Warning: ") && result.out.contains("account1/MyApp"));
        assertEquals(40, ConsoleProcess.run(tools, "ordered", "-a", "Account1").exitCode);
    }

    @Test
    public void versionPrintsJsonResult() throws Exception {
        ConsoleProcess result = ConsoleProcess.run(tools, "version", "--output", "json");
        assertEquals(0, result.exitCode);
        // The JSON keys follow CommandResult's field order: command first, output directly before
        // result, and exitCode last.
        assertTrue(result.out, result.out.startsWith("{\"command\":\"version\","));
        assertTrue(result.out, result.out.contains("\"output\":\"json\",\"result\":{"));
        assertTrue(result.out, result.out.contains("\"SDKVersion\":\"2.1.0\""));
        assertTrue(result.out, result.out.contains("\"exitCode\":0}"));
    }

    @Test
    public void compositeStepsGetItsValuesAndStopAtTheFirstFailure() throws Exception {
        // --fail second makes the second step fail. Every step's init gets the -m value and run
        // stops after the failing step, yet cleanup runs for all three steps and the exit code is
        // 210.
        ConsoleProcess result = ConsoleProcess.run(tools, "steps", "-m", "hi", "--fail", "second");
        assertEquals(210, result.exitCode);
        assertEquals("first init hi\nsecond init hi\nthird init hi\nfirst run\nsecond run\n"
            + "first cleanup\nsecond cleanup\nthird cleanup\n", result.out);
        assertTrue(result.err, result.err.contains("second failed"));
    }

    @Test
    public void progressMonitorFinishesFailsOrTimesOut() throws Exception {
        // Three checks finish normally. The output opens with a carriage return and a spinner
        // frame and ends with the check count and no timeout.
        ConsoleProcess result = ConsoleProcess.run(tools, "wait-for", "--checks", "3");
        assertEquals(0, result.exitCode);
        assertTrue(result.out, result.out.startsWith("\r-") && result.out.endsWith("finished after 3\ntimed out: false\n"));
        // Zero checks make the monitor fail: exit code 210, with failed printed and the check
        // error on stderr.
        result = ConsoleProcess.run(tools, "wait-for", "--checks", "0");
        assertEquals(210, result.exitCode);
        assertTrue(result.out + result.err, result.out.endsWith("failed\n") && result.err.contains("check failed"));
        // A thousand checks run into the timeout. The spinner turns, the timeout is reported, and
        // the command still exits with 0 but says it timed out.
        result = ConsoleProcess.run(tools, "wait-for", "--checks", "1000");
        assertEquals(0, result.exitCode);
        assertTrue(result.out, result.out.contains("\r/\r-") && result.out.contains("timeout\nfinished after "));
        assertTrue(result.out, result.out.endsWith("timed out: true\n"));
    }
}
