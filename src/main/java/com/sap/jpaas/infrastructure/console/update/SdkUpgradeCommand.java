/*
 * Runs the sdk-upgrade console command. init normalizes the host option and fetches the SDK
 * version status from that host, and run decides from that status whether to upgrade. An upgrade
 * first checks the operating system and that the SDK directory is not in use. It then asks for
 * EULA consent when the local license text differs from the remote one, and downloads and unzips
 * the new SDK into the temp folder. If the unpacked SDK has the same structure as the installed
 * one, SdkUpgrader backs up the old SDK and starts the platform script; init must run before run,
 * since it fills the status field and the shared scanner.
 */
package com.sap.jpaas.infrastructure.console.update;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.sap.core.utils.os.OperatingSystemUtils;
import com.sap.core.utils.sdk.status.SDKStatus;
import com.sap.core.utils.sdk.status.SDKVersionStatus;
import com.sap.core.utils.sdk.utils.SdkCallUtils;
import com.sap.core.utils.sdk.utils.SdkFileUtils;
import com.sap.jpaas.infrastructure.console.ConsoleClient;
import com.sap.jpaas.infrastructure.console.ConsoleLogger;
import com.sap.jpaas.infrastructure.console.VersionValidityCheckProvider;
import com.sap.jpaas.infrastructure.console.command.ConsoleCommand;
import com.sap.jpaas.infrastructure.console.exception.CommandException;
import com.sap.jpaas.infrastructure.console.util.DumpHelper;
import com.sap.jpaas.infrastructure.console.validator.HostValidator;
import com.sap.jpaas.infrastructure.console.version.VersionUtilities;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Scanner;

import org.apache.commons.io.FileUtils;

/**
 * Main entry point to automated SDK upgrade.
 */
@Parameters(commandDescription = "Provides an automated upgrade of SDK")
public class SdkUpgradeCommand extends ConsoleCommand {

	/**
	 * Public so that SdkUpgradeScriptRunner can reuse the same message when it meets an operating
	 * system it has no branch for.
	 */
	public static final String ERROR_COMMAND_SUPPORTS_WINDOWS_AND_LINUX = "Cannot upgrade the SDK. "
			+ "The upgrade command supports Microsoft Windows OS, Linux OS and Mac OS X. "
			+ "You are using a different operating system. Please upgrade manually.";
	private static final String URL_SLASH = "/";
    private static final String DEVELOPER_LICENSE_TXT = "/developer-license.txt";

    private static final String UPGRADING_TO_VERSION = "Upgrading SDK from version {0} to the latest {1} ...";

    private static final String PARAMETER_HOST_DESCRIPTION = "Region for the tools page from which your SDK will be upgraded";

    
    private static final String TXT = "txt";

    private static final String DEVELOPER_LICENSE = "developer-license";

    private static final String LICENSE = "license";

    private static final String USED_FILES_IN_SDK_DIR = "Files in the SDK directory may be in use. "
            + "Close any programs that might be using them and try again.";

    private static final String ERROR_PROCESSING_EULA = "Tools update site {0} cannot be reached. "
            + "Make sure that a tools update site with the specified name exists.";

	private static final String VIEW_EULA_ON = "You can also view the EULA license on {0}.";

	private static final String ERROR_CANNOT_UPGRADE_SDK = "An error occurred during upgrade";

	private static final String Y = "y";
    
    private static final String MESSAGE_SDK_UNDEFINED = "Cannot determine the SDK version.";

	private static final String YES = "yes";

	private static final String MESSAGE_SDK_STRUCTURE_CHANGE =
			"SDK upgrade cannot be completed automatically. You need to do it manually.";
	
	private static final String MESSAGE_UPGRADE_AVAILABLE =
			"Before upgrading your SDK, review and accept the End User License Agreement (EULA). "
					+ "Do you accept it?<y/n>";
	
	private static final String MESSAGE_SDK_VERSION_UNDEFINED = "The SDK status could not be determined.";
	
	private static final String MESSAGE_SDK_UP_TO_DATE =
			"You have the latest available SDK version. There is no need to upgrade the SDK.";

	private static final ConsoleLogger LOGGER = ConsoleLogger.getLogger(SdkUpgradeCommand.class);
	
	/**
	 * The default applies when -h/--host is not given; init rewrites this field in place, so
	 * afterwards it holds the normalized host from which the license, tools page and download URL
	 * are built.
	 */
	@Parameter(names = { "-h", "--host" }, description = PARAMETER_HOST_DESCRIPTION,
	        hidden = true, validateWith = HostValidator.class)
	private String host = "hana.ondemand.com";

	/**
	 * Static and created in init; printLicenseAndPrompt reads the user's answer from it, so
	 * prompting needs init to have run first.
	 */
	private static Scanner scanner;

	/**
	 * Filled by init; run treats null as an undetermined SDK, and executeUpgrade reads the
	 * download URL and target version from its SDK entry.
	 */
	private SDKVersionStatus versionValidityCheckResult;

    @Override
    public void init() throws CommandException {
		scanner = new Scanner(System.in);

        // Only one trailing slash is removed before lowercasing and dropping the https scheme,
        // e.g. "Hana.OnDemand.com/" becomes "hana.ondemand.com".
        host = HostValidator.removeHttpsScheme(hostWithoutTrailingSlash().toLowerCase());
        VersionValidityCheckProvider instance = new VersionValidityCheckProvider(host);
        instance.nonOptimizedVersionValidityCheck();
        versionValidityCheckResult = instance.getVersionValidityCheckResult();
    }

    @Override
    public void run() throws CommandException {      
      // A missing result raises MESSAGE_SDK_UNDEFINED, while a result without a status raises
      // MESSAGE_SDK_VERSION_UNDEFINED.
      if (versionValidityCheckResult != null) {
          SDKStatus status = versionValidityCheckResult.getStatus();
          if (status != null) {
              LOGGER.info(MessageFormat.format("SDK status is {0}", status.toString() ));
              // Update, hotfix and not-supported statuses all fall through to the upgrade; LATEST
              // only prints a message, and any other status counts as undetermined.
              switch (status) { 
              case UPDATE_AVAILABLE: // New SDK version available
              case HOTFIX_AVAILABLE:
              case NOT_SUPPORTED:
                // Proceed with update process
                executeUpgrade();
                break;
            	case LATEST:
                DumpHelper.dump(MESSAGE_SDK_UP_TO_DATE);
            		break;
            	default:
					 throw new CommandException(MESSAGE_SDK_VERSION_UNDEFINED );
              }
          }else {
              // Something wrong happend
              throw new CommandException(MESSAGE_SDK_VERSION_UNDEFINED );
          }

      } else {
          // Something wrong happened
          throw new CommandException(MESSAGE_SDK_UNDEFINED);
      }
    }

	private void executeUpgrade() {
		// The installed SDK is taken to be the parent of SdkFileUtils.getCurrentPath();
		// dumpLicense derives the same directory again to find its license folder.
		File userSdkLocation = new File(SdkFileUtils.getCurrentPath()).getParentFile();			
		LOGGER.info("Starting to execute SDK upgrade in user's SDK directory: ", userSdkLocation);
		if (!OperatingSystemUtils.isMac() && !OperatingSystemUtils.isUnix() && !OperatingSystemUtils.isWindows()) {
			throw new CommandException(ERROR_COMMAND_SUPPORTS_WINDOWS_AND_LINUX);
		}
		// Check if there are any processes inside the directory.
        if (SdkFileUtils.checkIfDirectoryIsUsed(userSdkLocation)) {
            throw new CommandException(USED_FILES_IN_SDK_DIR);
        }

        String updateLink = versionValidityCheckResult.getSdk().getDownloadUrl();
        String answer = dumpLicense();
        String newSdkName = null;
        // A null answer means dumpLicense found the local license equal to the remote one and did
        // not prompt, so the upgrade goes ahead. Otherwise only y or yes, in any case and with
        // surrounding spaces, goes ahead. Any other answer leaves newSdkName null, and the method
        // returns without a message.
        if (answer == null || answer != null && (answer.trim().equalsIgnoreCase(Y) || answer.trim().equalsIgnoreCase(YES))) {
            DumpHelper.dumpWithNewLine(MessageFormat.format(UPGRADING_TO_VERSION, VersionUtilities.getReleaseVersion(),
                    versionValidityCheckResult.getSdk().getVersion()));
            newSdkName = SdkUpgradeUtilities.downloadAndUnzipSdk(updateLink, host);
        }
		if (newSdkName != null) {
			// downloadAndUnzipSdk returns only the folder name, so it is joined again with the
			// temp path it was extracted into.
			File newSdk = new File(SdkFileUtils.getTempPath() + File.separator + newSdkName);
			if (VersionUtilities.areSdkStructuresEqual(userSdkLocation.getAbsolutePath(), newSdk.getAbsolutePath())) {
				// SdkUpgrader.upgrade can throw IOException while backing up or starting the
				// script, and UnsupportedOperationException from the SdkUpgradeScriptRunner
				// constructor; both map to the same message.
				try {
					SdkUpgrader.upgrade(userSdkLocation, newSdk);
				} catch (IOException ex) {
					throw new CommandException(ERROR_CANNOT_UPGRADE_SDK, ex);
				} catch (UnsupportedOperationException ex) {
					throw new CommandException(ERROR_CANNOT_UPGRADE_SDK, ex);
				}
			} else {
				throw new CommandException(MESSAGE_SDK_STRUCTURE_CHANGE);
			}
		}
	}
    
    /**
     * Returns null without prompting when the SDK's license folder holds text equal to the host's
     * license; otherwise it returns the user's answer. A null license and an IOException both
     * raise ERROR_PROCESSING_EULA naming the host's tools page.
     */
    private String dumpLicense() {
        String answer = null;
        String toolsUpdateSite = MessageFormat.format(ConsoleClient.TOOLS_PAGE, host);
        try {
            String license = SdkCallUtils.getLicense(host);
            if (license == null) {
                throw new CommandException(MessageFormat.format(ERROR_PROCESSING_EULA, toolsUpdateSite));
            } else {
                File userSdkLocation = new File(SdkFileUtils.getCurrentPath()).getParentFile();
                File licenseDir = new File(userSdkLocation, LICENSE);
				if (licenseDir.exists() && licenseDir.isDirectory()) {
					File licenseFile = getLicenseFromSdk(licenseDir);
					// When the folder does not hold exactly one matching file, the remote license
					// is compared with an empty string instead.
					String sdkLicenseFile = licenseFile != null ? FileUtils.readFileToString(licenseFile) : "";
					if (!sdkLicenseFile.equals(license)) {
						answer = printLicenseAndPrompt(license);
					}
				} else {
					answer = printLicenseAndPrompt(license);
				}
            }
            return answer;
        } catch (IOException ex) {
            throw new CommandException(MessageFormat.format(ERROR_PROCESSING_EULA, toolsUpdateSite), ex);
        } 
    }

	/**
	 * Matches names that start with developer-license and end with txt; a file is returned only
	 * when exactly one matches, otherwise null.
	 */
	private File getLicenseFromSdk(File licenseDirectory) {
		// Accept only the developer license text files
		FilenameFilter licenseFileFilter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.startsWith(DEVELOPER_LICENSE) && name.endsWith(TXT);
			}
		};

		File[] files = licenseDirectory.listFiles(licenseFileFilter);
		return files.length == 1 ? files[0] : null;
	}

	/**
	 * scanner.next() blocks until a whitespace-delimited token is typed, so only the first word of
	 * the answer is checked.
	 */
	private String printLicenseAndPrompt(String license) {
		String toolsPage = MessageFormat.format(ConsoleClient.TOOLS_PAGE, host);
		if (license != null) {
			DumpHelper.dump(license);
		}
		DumpHelper.dump(MessageFormat.format(VIEW_EULA_ON, toolsPage + DEVELOPER_LICENSE_TXT));
		DumpHelper.dumpWithNewLine(MESSAGE_UPGRADE_AVAILABLE);
		return scanner.next();
	}

    @Override
    public void cleanup() throws CommandException {
    }

    @Override
    public String getName() {
        return "sdk-upgrade";
    }

	@Override
	public String getGroup() {
		return "system";
	}
	
	/**
	 * Strips at most one slash, so "a.com//" keeps one.
	 */
	private String hostWithoutTrailingSlash() {
		return host.endsWith(URL_SLASH) ?  host.substring(0, host.length() - 1) : host;
	}
}
