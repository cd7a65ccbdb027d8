/*
 * Launches the operating-system script that finishes an SDK upgrade outside the running JVM. A
 * Builder collects the old and new SDK paths and an optional backup path, and the constructor
 * picks the Windows batch script or the shell script, failing for other systems. runScript copies
 * the chosen script from the classpath into the temp folder and, for the shell script, makes it
 * executable. It then starts the script with this JVM's process id and the three paths as
 * arguments, unless the old SDK directory is still in use.
 */
package com.sap.jpaas.infrastructure.console.update;

import com.sap.core.utils.os.OperatingSystemUtils;
import com.sap.core.utils.sdk.status.Version;
import com.sap.core.utils.sdk.utils.SdkFileUtils;
import com.sap.jpaas.infrastructure.console.ConsoleLogger;
import com.sap.jpaas.infrastructure.console.exception.CommandException;
import com.sap.jpaas.infrastructure.console.util.DumpHelper;
import com.sap.jpaas.infrastructure.console.version.VersionUtilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.text.MessageFormat;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class SdkUpgradeScriptRunner {

    private static final String EMPTY_STRING = "";

    private static final String QUOTE = "\"";

    private static final String START = "start";

    private static final String WIN_EXEC_PARAM_C = "/C";

    private static final String CMD = "cmd";

    private static final String CHMOD_WRITE_ENABLE = "chmod a+w ";

    private static final String CHMOD_EXECUTE_ENABLE = "chmod a+x ";

    private static final String PID_SEPARATOR = "@";

    /**
     * Default backup - in tmp folder
     */
    private static final String OLD_SDK_BACKUP = "{0}_backup";

    private static final String MESSAGE_UPGRADE_ALMOST_COMPLETED =
            "Your SDK upgrade will be completed in a few moments ...";

    private static final String MESSAGE_OS_UNSUPPORTED =
            "Your operating system is not supported by the sdk-upgrade command. Supported are Microsoft Windows OS, "
                            + "Linux OS and Mac OS X. Please upgrade manually.";

    /**
     * Win script
     */
    private static final String WIN_SCRIPT_NAME = "sdkWinScript.bat";

    private static final String MAC_SCRIPT_NAME = "sdkUnixScript.sh";

    /**
     * Computed once at class loading by getDefaultBackupFolderName, which reads only constants and
     * static utilities, so its position among the fields does not matter.
     */
    private static final String DEFAULT_BACKUP_LOCATION = getDefaultBackupFolderName();

    private static final String ERROR_CANNOT_SET_PERMISSIONS =
            "Error while setting permissions on file {0}";

    private static final ConsoleLogger LOGGER = ConsoleLogger.getLogger(SdkUpgradeScriptRunner.class);

    /**
     * Chosen by the constructor; loadScript uses it as both the classpath resource name and the
     * temp file name, and to decide whether chmod is needed.
     */
    private final String resourceScript;

    private final String oldSdk;

    private final String newSdk;

    private final String backupSdk;


    public static class Builder {

        private final String oldSdk;

        private final String newSdk;

        /**
         * Kept unless sdkBackupLocation is called; the same value reaches SdkUpgrader's backup
         * copy through getBackupSdkLocation and the script as its last argument.
         */
        private String backupSdk = DEFAULT_BACKUP_LOCATION;

        /**
         * Builds property object to running the script.
         * 
         * @param oldSdk
         * @param newSdk
         */
        public Builder(String oldSdk, String newSdk) {
            this.oldSdk = oldSdk;
            this.newSdk = newSdk;
        }

        public Builder sdkBackupLocation(String backupLocation) {
            this.backupSdk = backupLocation;
            return this;
        }

        public SdkUpgradeScriptRunner build() {
            return new SdkUpgradeScriptRunner(this);
        }
    }

    private SdkUpgradeScriptRunner(Builder builder) {
        this.oldSdk = builder.oldSdk;
        this.newSdk = builder.newSdk;
        this.backupSdk = builder.backupSdk;

        // Windows is tested first; Unix and Mac share the shell script, and any other OS makes
        // build() throw UnsupportedOperationException.
        if (OperatingSystemUtils.isWindows()) {
            this.resourceScript = WIN_SCRIPT_NAME;
        } else if (OperatingSystemUtils.isUnix() || OperatingSystemUtils.isMac()) {
            this.resourceScript = MAC_SCRIPT_NAME;
        } else {
            LOGGER.debug(MessageFormat.format("Operating system is {0}", OperatingSystemUtils.getOS()));
            throw new UnsupportedOperationException(MESSAGE_OS_UNSUPPORTED);
        }
    }

    public void runScript() throws IOException {
        File scriptFile = loadScript();

        // loadScript always returns a File, so the else branch is taken only when that path is not
        // a regular file.
        if (scriptFile != null && scriptFile.isFile()) {
            LOGGER.info("Successfully loaded SDK upgrade script from resources. Proceeding to execution");
            executeScript(scriptFile);
        } else {
            LOGGER.info("Cannot not load SDK upgrade script from resources.");
        }
    }

    public String getBackupSdkLocation() {
        return backupSdk;
    }

    private File loadScript() throws IOException {
        InputStream in = getClass().getResourceAsStream("/" + resourceScript);

        File targetFile = new File(SdkFileUtils.getTempPath() + File.separator + resourceScript);

        // create file in tmp if not already there.
        if (!targetFile.isFile()) {
            // The file must exist before chmod runs on it, and chmod runs before the content is
            // copied; copyInputStreamToFile then overwrites any earlier content.
            targetFile.createNewFile();
        }
        if (resourceScript.equals(MAC_SCRIPT_NAME)) {
        givePermissions(targetFile);
        }
        FileUtils.copyInputStreamToFile(in, targetFile);

        return targetFile;
    }

    private void executeScript(File scriptFile) throws IOException {
        // Paths are wrapped in double quotes on Windows and Mac only; on other Unix systems they
        // are passed bare.
        String appendQuote =
                (OperatingSystemUtils.isWindows() || OperatingSystemUtils.isMac()) ? QUOTE : EMPTY_STRING;

        // The runtime name has the form pid@host on common JVMs, e.g. "4711@build" gives "4711",
        // which lets the script identify this process.
        String javaProcessIdentifier = ManagementFactory.getRuntimeMXBean().getName();
        String javaProcessPID =
                javaProcessIdentifier.substring(0, javaProcessIdentifier.indexOf(PID_SEPARATOR));

        // The old SDK path always gets a trailing separator, while the new and backup paths get
        // one only outside Windows; on Mac "/u/sdk" becomes "/u/sdk/" wrapped in double quotes.
        String oldLocationParam = appendQuote + oldSdk + File.separator + appendQuote;
        String newLocationParam = appendQuote + newSdk + (OperatingSystemUtils.isWindows() ? EMPTY_STRING : File.separator) + appendQuote;
        String backupLocationParam =
                appendQuote + backupSdk + (OperatingSystemUtils.isWindows() ? EMPTY_STRING : File.separator) + appendQuote;

        LOGGER.info("Script file is located in ", scriptFile);
        LOGGER.info("User's SDK location is ", oldLocationParam);
        LOGGER.info("New SDK is downloaded and located in ", newLocationParam);
        LOGGER.info("Backup of user's old SDK is now located in ", backupLocationParam);

        // SdkUpgrader has already copied the old SDK to this location before runScript is called.
        DumpHelper.dumpWithNewLine(
                MessageFormat.format("Backup of your old SDK is now located in {0}", backupLocationParam));

        // Check if there are processes running in the old sdk directory, if yes
        // -> don't proceed!
        if (!SdkFileUtils.checkIfDirectoryIsUsed(new File(oldSdk))) {
            // Reached only when no process uses the old SDK directory; otherwise the method
            // returns without starting the script and without a message.
            LOGGER.debug(scriptFile, " can execute ? ", scriptFile.canExecute());
            LOGGER.debug(scriptFile, " can write ? ", scriptFile.canWrite());
            LOGGER.debug(scriptFile, " can read ? ", scriptFile.canRead());

            DumpHelper.dumpWithNewLine(MESSAGE_UPGRADE_ALMOST_COMPLETED);
			if (OperatingSystemUtils.isWindows()) {
            	// "cmd /C start" launches the batch file as a separate process whose output is not
            	// read, so this call returns once cmd has been started.
            	startUpgradeProcess(CMD, WIN_EXEC_PARAM_C, START, scriptFile.getAbsolutePath(), javaProcessPID,
                    oldLocationParam, newLocationParam, backupLocationParam);
			} else if (OperatingSystemUtils.isMac() || OperatingSystemUtils.isUnix() ) {
				Process startUpgradeProcess = startUpgradeProcess(scriptFile.getAbsolutePath(), javaProcessPID,
                    oldLocationParam, newLocationParam, backupLocationParam);
				// The script's standard output is copied to the console, and the copy blocks until
				// the script closes that stream.
				IOUtils.copy(startUpgradeProcess.getInputStream(), System.out);
			} else {
				throw new CommandException(SdkUpgradeCommand.ERROR_COMMAND_SUPPORTS_WINDOWS_AND_LINUX);
			}
        }
    }
    
    /**
     * Each argument becomes one command element, so paths with spaces are not split; start throws
     * IOException if the program cannot be launched.
     */
    private Process startUpgradeProcess(String... args) throws IOException {
    		ProcessBuilder pb = new ProcessBuilder(args);  
    		LOGGER.info("Executing ", pb.command());
    		return pb.start();
    }

    private void givePermissions(File scriptFile) throws IOException {

        // execute chmod +x to script
        String scriptFilePath = scriptFile.getAbsolutePath();

        LOGGER.info(MessageFormat.format("Executing chmod +x and chmod +w on {0}", scriptFilePath));

        // Both chmod commands are started before either is awaited; their exit codes are only
        // logged, and a non-zero code does not stop the upgrade. An interrupt while waiting
        // becomes a CommandException.
        Process execPermissions = Runtime.getRuntime().exec(CHMOD_EXECUTE_ENABLE + scriptFilePath);
        Process writePermissions = Runtime.getRuntime().exec(CHMOD_WRITE_ENABLE + scriptFilePath);

        try {
            execPermissions.waitFor();
            LOGGER.info("Exit code for chmod +x on ", scriptFilePath, " was ", execPermissions.exitValue());
            writePermissions.waitFor();
            LOGGER.info("Exit code for chmod +w on ", scriptFilePath, " was ", writePermissions.exitValue());
        } catch (InterruptedException e) {
            throw new CommandException(MessageFormat.format(ERROR_CANNOT_SET_PERMISSIONS, scriptFile));
        }
    }
    
    /**
     * Joins the runtime name with the major part of the release version, e.g. runtime "rt" and
     * major 3 give the temp path, a separator and "rt3_backup".
     */
    private static String getDefaultBackupFolderName() {
        Version sdkVersion =
                new Version(VersionUtilities.getReleaseVersion());
        String param = VersionUtilities.getRuntime() + sdkVersion.getMajor();
        return SdkFileUtils.getTempPath() + File.separator + MessageFormat.format(OLD_SDK_BACKUP,
                param);
    }
}
