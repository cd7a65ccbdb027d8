/*
 * Runs the built SDK through its neo.sh against a local server started from
 * stubs/LandscapeServer.java. It checks the remote commands: version update status, the example
 * app-info command and a tenant command loaded from jars in tools/lib, name validation, password
 * handling, the version check on init, a per-landscape user rule and sdk-upgrade. The server, its
 * log and both jars are class-wide state, built once in startServer and removed with the class
 * rule. setUp gives each test a fresh SDK copy holding both jars. runWithInput makes the host
 * names reach the local server by passing the hosts file and trust store under stubs as JVM
 * options.
 */
package com.sap.jpaas.infrastructure.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The remote jobs of the built SDK against the landscape stand-in, stubs/LandscapeServer.java,
 * with the example command of examples/ built into tools/lib.
 */
public class LandscapeIT {

    /**
     * Lives for the whole class and holds the server log and the two built jars.
     */
    @ClassRule
    public static TemporaryFolder shared = new TemporaryFolder();

    /**
     * Recreated for each test and holds that test's SDK copy, its tmp folder and the out and err
     * files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static Process server;
    private static File serverLog;
    private static File exampleJar;
    private static File tenantCheckJar;
    /**
     * Set once in startServer. Tests pass it with -h and prefix it with eu1. or notools. to reach
     * other landscapes on the same server.
     */
    static String host;

    private File tools;

    @BeforeClass
    public static void startServer() throws Exception {
        int port;
        // Binding port 0 lets the system pick a free port. The socket is closed before the server
        // starts, so the port is only likely to still be free.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        host = "neo.corp:" + port;
        serverLog = shared.newFile("server.log");
        // The java launcher runs the single source file directly, given the port and the SDK
        // folder. Output and errors both go to the log that later tests read.
        server = new ProcessBuilder(java("java"), "stubs/LandscapeServer.java", String.valueOf(port),
            System.getProperty("sdk.folder")).redirectErrorStream(true).redirectOutput(serverLog).start();
        // Waits at most 600 × 100 ms = 60 s for Listening to appear in the log, then goes on
        // whether or not it did.
        for (int i = 0; i < 600 && !serverLog().contains("Listening"); i++) {
            Thread.sleep(100);
        }
        // the README's commands that build the example command's jar
        File classes = shared.newFolder("examples");
        exampleJar = new File(shared.getRoot(), "app-info-example.jar");
        // Compiles against every jar in the SDK's tools/lib. exec fails the class setup if a tool
        // exits non-zero.
        exec(java("javac"), "-cp", System.getProperty("sdk.folder") + "/tools/lib/*", "-d", classes.getPath(),
            "examples/ApplicationInfoCommand.java");
        exec(java("jar"), "cf", exampleJar.getPath(), "-C", classes.getPath(), ".");
        tenantCheckJar = new File(shared.getRoot(), "tenant-check.jar");
        // Packs only TenantCheckCommand's class file, under its package path, so the command can
        // run from the SDK copy's tools/lib like the example jar.
        exec(java("jar"), "cf", tenantCheckJar.getPath(), "-C", "target/test-classes",
            TenantCheckCommand.class.getName().replace('.', '/') + ".class");
    }

    @AfterClass
    public static void stopServer() {
        // Stops the server process. Its log stays in the shared folder until the class rule
        // deletes it.
        server.destroy();
    }

    @Before
    public void setUp() throws Exception {
        // Each test gets its own copy, so edits to sdk.version and upgrades do not carry over to
        // the next test.
        tools = ConsoleProcess.builtSdk(folder.getRoot());
        FileUtils.copyFileToDirectory(exampleJar, new File(tools, "lib"));
        FileUtils.copyFileToDirectory(tenantCheckJar, new File(tools, "lib"));
    }

    @Test
    public void versionUpdatesShowsTheSdkStatus() throws Exception {
        // Each row pairs a release with the status text expected for it: 2.2.0 is latest, 2.1.0
        // has 2.1.1 to move to, 2.1.1 is not the latest, and 2.0.0 is deprecated. Continuation
        // lines are indented to the value column.
        String[][] expected = { { "2.2.0", "2.2.0 - latest\n" }, { "2.1.0", "2.1.0 - hot-fix available\n                 Upgrade to version 2.1.1\n" },
            { "2.1.1", "2.1.1 - not latest\n                 Consider upgrading to the latest version 2.2.0\n" },
            { "2.0.0", "2.0.0 - deprecated\n                 This version may not work\n                 Upgrade to the latest version 2.2.0\n" } };
        for (String[] release : expected) {
            // Rewrites release.version before each run. The runtime line must still follow
            // straight after the status.
            setSdkVersion("release.version", release[0]);
            ConsoleProcess result = run("version", "-u", "-h", host);
            assertEquals(result.err, 0, result.exitCode);
            assertTrue(result.out, result.out.startsWith("SDK version    : " + release[1] + "Runtime        : neo-java-web\n"));
        }
    }

    @Test
    public void versionUpdatesAsJson() throws Exception {
        // Runs with the copied release, which the other tests show as 2.1.0. The JSON then carries
        // the validity status and a download URL for the 2.1.1 zip on the tools host.
        ConsoleProcess result = run("version", "-u", "-h", host, "--output", "json");
        assertTrue(result.out, result.out.contains("\"validityStatus\":\"HOTFIX_AVAILABLE\""));
        assertTrue(result.out, result.out.contains("\"downloadUrl\":\"https://tools." + host + "/sdk/neo-sdk-2.1.1.zip\""));
    }

    @Test
    public void versionUpdatesOfAnUnlistedRuntimeOrWithoutToolsPage() throws Exception {
        // 1.5.0 is not listed for the runtime, so the command exits with 3 and tells the user to
        // run sdk-upgrade.
        setSdkVersion("release.version", "1.5.0");
        ConsoleProcess result = run("version", "-u", "-h", host);
        assertEquals(3, result.exitCode);
        assertTrue(result.err, result.err.contains("Your SDK is not supported.Upgrade your SDK via the sdk-upgrade command."));
        // The notools. prefix reaches a landscape without a tools page. That gives exit code 1 and
        // a one-line error with no stack trace lines.
        result = run("version", "-u", "-h", "notools." + host);
        assertEquals(1, result.exitCode);
        assertTrue(result.err, result.err.contains("(!) ERROR: There is no tools page on notools." + host));
        assertFalse(result.err, result.err.contains("\tat "));
    }

    @Test
    public void exampleCommandAsksTheLandscape() throws Exception {
        // The values print with quotes because the command hands JsonElements to DumpHelper.
        ConsoleProcess result = app("-h", host, "-u", "dev@example.corp", "-p", "Secret34", "-a", "acct1", "-b", "myapp");
        assertEquals(result.err, 0, result.exitCode);
        assertTrue(result.out, result.out.contains("   Landscape   : \"neo.corp\"\n   Signed in as: \"dev@example.corp\"\n"));
    }

    @Test
    public void exampleCommandTakesAPropertiesFileWithoutPassword() throws Exception {
        File properties = folder.newFile("app.properties");
        // The file supplies host, user, subaccount and application, and -p supplies the password.
        // The file's MyApp is printed as myapp.
        Files.write(properties.toPath(), Arrays.asList("host=" + host, "user=dev@example.corp", "account=acct1", "application=MyApp"));
        ConsoleProcess result = app("-p", "Secret34", properties.getPath());
        assertEquals(result.err, 0, result.exitCode);
        assertTrue(result.out, result.out.contains("Application : myapp\n"));
        // A file that holds a password is refused with 40, and the message names the confidential
        // key.
        Files.write(properties.toPath(), Arrays.asList("host=" + host, "password=Secret34"));
        result = app("-u", "dev@example.corp", properties.getPath());
        assertEquals(40, result.exitCode);
        assertTrue(result.err, result.err.contains("contains plain text confidential data in [password]"));
    }

    @Test
    public void exampleCommandExitCodes() throws Exception {
        // No host gives 11, and the next line shows that no user gives 14.
        assertEquals(11, app("-u", "dev@example.corp", "-p", "Secret34", "-a", "acct1", "-b", "myapp").exitCode);
        assertEquals(14, app("-h", host, "-p", "Secret34", "-a", "acct1", "-b", "myapp").exitCode);
        // A wrong password is a security failure with exit code 110.
        ConsoleProcess result = app("-h", host, "-u", "dev@example.corp", "-p", "wrong", "-a", "acct1", "-b", "myapp");
        assertEquals(110, result.exitCode);
        // A host that cannot be resolved gives 4, with hints about the hosts file and proxy
        // settings.
        result = app("-h", "nowhere.corp", "-u", "dev@example.corp", "-p", "Secret34", "-a", "acct1", "-b", "myapp");
        assertEquals(4, result.exitCode);
        assertTrue(result.err, result.err.contains("nowhere.corp in hosts file") && result.err.contains("] cannot be accessed. HTTP and HTTPS proxy"));
    }

    @Test
    public void exampleCommandRefusesInvalidNames() throws Exception {
        ConsoleProcess result = app("-h", "neo_corp", "-u", "dev@example.corp", "-a", "acct1", "-b", "myapp");
        assertEquals(40, result.exitCode);
        assertTrue(result.err, result.err.contains("Parameter -h (-host, --host) with value 'https://neo_corp' is not valid. Invalid URL."));
        // A hyphen makes the application name invalid.
        result = app("-h", host, "-u", "dev@example.corp", "-a", "acct1", "-b", "my-app");
        assertEquals(40, result.exitCode);
        assertTrue(result.err, result.err.contains("Parameter -b (-application, --application) with value 'my-app' is not valid."));
        // account12345678 has 15 characters and application12345 has 16, which makes 31 together.
        // That is one over the limit of 30 that the message names.
        result = app("-h", host, "-u", "dev@example.corp", "-p", "Secret34", "-a", "account12345678", "-b", "application12345");
        assertEquals(40, result.exitCode);
        assertTrue(result.err, result.err.contains("should not exceed 30 symbols (31)"));
    }

    @Test
    public void passwordIsNeededOnTheCommandLineForJsonOrAtTheConsole() throws Exception {
        // With --output json and no -p, the command does not prompt and the error appears in the
        // JSON on stdout.
        ConsoleProcess result = app("-h", host, "-u", "dev@example.corp", "-a", "acct1", "-b", "myapp", "--output", "json");
        assertTrue(result.out, result.out.contains("Password should be set as command argument, when using structured output!"));
        // Without JSON output, the password would be prompted for, but the child's stdin is no
        // console, so it exits with 1.
        result = app("-h", host, "-u", "dev@example.corp", "-a", "acct1", "-b", "myapp");
        assertEquals(1, result.exitCode);
        assertTrue(result.err, result.err.contains("Neither password supplied nor password prompt console available"));
    }

    @Test
    public void versionCheckOnInitWarnsAndKeepsItsStatusFile() throws Exception {
        String[] args = { "-h", host, "-u", "dev@example.corp", "-p", "Secret34", "-a", "acct1", "-b", "myapp" };
        // The server logs each status request. Counting the line before and after the runs shows
        // how many runs asked.
        String request = "GET tools.neo.corp/sdk/status?runtime=java-web-tomcat7&version=2.1.0";
        int asked = count(serverLog(), request);
        ConsoleProcess result = app(args);
        assertTrue(result.out, result.out.contains("Warning: Your current SDK version is \"2.1.0\" and there is a hotfix available."));
        // The check result is kept in the SDK's tmp folder under a name built from host, runtime
        // and version.
        assertTrue(new File(folder.getRoot(), "tmp/sdkcheck." + host + ".java-web-tomcat7.2.1.0.tmp").isFile());
        // The second run answers from that file, so two runs raise the server count by only one.
        assertEquals(0, app(args).exitCode);
        assertEquals(asked + 1, count(serverLog(), request));

        // A deprecated release gets its own warning text.
        setSdkVersion("release.version", "2.0.0");
        assertTrue(app(args).out.contains("Warning: Your SDK version \"2.0.0\" is no longer supported."));
        // args[1] is the -h value. On a landscape without a tools page, the check stays silent and
        // the command still succeeds.
        args[1] = "notools." + host;
        result = app(args);
        assertEquals(0, result.exitCode);
        assertFalse(result.out, result.out.contains("Warning"));
    }

    @Test
    public void tenantCommandChecksTheVersionOnItsLandscape() throws Exception {
        // Runs without -p and succeeds. The version warning, naming the newer release, follows the
        // tenant line.
        ConsoleProcess result = run("tenant-check", "-h", host, "-u", "dev@example.corp", "-a", "acct1", "-b", "myapp", "-t", "t1");
        assertEquals(result.err, 0, result.exitCode);
        assertTrue(result.out, result.out.contains("\nTenant: t1\nYour current SDK version is \"2.1.0\" and there is a hotfix available."
            + " It's highly recommended to update your SDK to version \"2.1.1\".\n"));
    }

    @Test
    public void euLandscapeAsksSapUsersOnly() throws Exception {
        // On the eu1. landscape this user is refused with 166, while the other user works there
        // and this user works on the plain host.
        ConsoleProcess result = app("-h", "eu1." + host, "-u", "d012345", "-p", "Secret12", "-a", "acct1", "-b", "myapp");
        assertEquals(166, result.exitCode);
        assertEquals(0, app("-h", "eu1." + host, "-u", "dev@example.corp", "-p", "Secret34", "-a", "acct1", "-b", "myapp").exitCode);
        assertEquals(0, app("-h", host, "-u", "d012345", "-p", "Secret12", "-a", "acct1", "-b", "myapp").exitCode);
    }

    @Test
    public void sdkUpgradeReplacesTheSdkButItsServerFolder() throws Exception {
        // A file in the SDK's server folder must survive the upgrade.
        File kept = new File(tools, "../server/kept.txt");
        kept.getParentFile().mkdirs();
        kept.createNewFile();
        // y on stdin confirms the upgrade after the license text is shown.
        ConsoleProcess result = runWithInput("y\n", "sdk-upgrade", "-h", host);
        assertEquals(result.err, 0, result.exitCode);
        assertTrue(result.out, result.out.contains("Developer license of the stand-in tools site."));
        assertTrue(result.out, result.out.contains("Upgrading SDK from version 2.1.0 to the latest 2.1.1 ..."));
        assertTrue(result.out, result.out.contains("The SDK upgrade is done"));
        // The old SDK is backed up under tmp, in a folder named from the runtime id and version.
        assertTrue(new File(folder.getRoot(), "tmp/neo-java-web2_backup/tools/neo.sh").isFile());
        assertTrue(run("version").out.startsWith("SDK version    : 2.1.1\n"));
        assertTrue(kept.isFile());
    }

    @Test
    public void sdkUpgradeChangesNothingWhenRefusedLatestChangedOrInUse() throws Exception {
        // Answering n upgrades nothing, so the version stays 2.1.0.
        assertFalse(runWithInput("n\n", "sdk-upgrade", "-h", host).out.contains("Upgrading"));
        assertTrue(run("version").out.startsWith("SDK version    : 2.1.0\n"));
        setSdkVersion("release.version", "2.2.0");
        assertTrue(run("sdk-upgrade", "-h", host).out.contains("You have the latest available SDK version."));
        setSdkVersion("release.version", "2.1.0");
        // Setting structure.version to 2 makes the command refuse to upgrade automatically.
        setSdkVersion("structure.version", "2");
        assertTrue(runWithInput("y\n", "sdk-upgrade", "-h", host).err.contains("SDK upgrade cannot be completed automatically"));
        // A process working in the tools folder makes the upgrade report files in use. finally
        // stops it even when the assertion fails.
        Process busy = new ProcessBuilder("sleep", "60").directory(tools).start();
        try {
            ConsoleProcess result = runWithInput("y\n", "sdk-upgrade", "-h", host);
            assertTrue(result.err, result.err.contains("Files in the SDK directory may be in use."));
        } finally {
            busy.destroy();
        }
    }

    private ConsoleProcess app(String... args) throws Exception {
        List<String> command = new ArrayList<String>(Arrays.asList(args));
        // The command name goes first, so the caller's arguments follow it.
        command.add(0, "app-info");
        return run(command.toArray(new String[0]));
    }

    private ConsoleProcess run(String... args) throws Exception {
        return runWithInput("", args);
    }

    /**
     * Runs the SDK's neo.sh pointed at the stand-in by its hosts file and trust store.
     */
    private ConsoleProcess runWithInput(String input, String... args) throws Exception {
        // Host names resolve through stubs/hosts and TLS trusts stubs/tls/keystore.p12, so the SDK
        // reaches the local server. ConsoleProcess hands these options to neo.sh in JAVA_OPTS.
        return ConsoleProcess.run(tools, Arrays.asList("-Djdk.net.hosts.file=" + new File("stubs/hosts").getAbsolutePath(),
            "-Djavax.net.ssl.trustStore=" + new File("stubs/tls/keystore.p12").getAbsolutePath(),
            "-Djavax.net.ssl.trustStorePassword=changeit"), input, args);
    }

    private void setSdkVersion(String property, String value) throws IOException {
        File sdkVersion = new File(tools, "../sdk.version");
        String text = new String(Files.readAllBytes(sdkVersion.toPath()), StandardCharsets.UTF_8);
        // Only the first property= line is rewritten. If the property is absent, the file is
        // written back unchanged.
        Files.write(sdkVersion.toPath(), text.replaceFirst(property + "=.*", property + "=" + value).getBytes(StandardCharsets.UTF_8));
    }

    private static int count(String text, String part) {
        // A limit of -1 keeps trailing empty pieces, so the piece count minus one is the number of
        // matches. For example, "a,b," split on "," gives 3 pieces and so 2 matches.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    private static String serverLog() throws IOException {
        // Reads the whole log on every call, so it includes lines the server wrote since the last
        // read.
        return new String(Files.readAllBytes(serverLog.toPath()), StandardCharsets.UTF_8);
    }

    private static String java(String tool) {
        // Takes the tool from the running JVM's own bin folder.
        return new File(System.getProperty("java.home"), "bin/" + tool).getPath();
    }

    private static void exec(String... command) throws Exception {
        // The tool's output shows in the test's own output, and a non-zero exit fails the
        // assertion.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }
}
