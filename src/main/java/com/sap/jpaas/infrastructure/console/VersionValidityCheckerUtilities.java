package com.sap.jpaas.infrastructure.console;

import com.sap.core.utils.sdk.status.RuntimeType;
import com.sap.core.utils.sdk.status.SDKVersionStatus;
import com.sap.core.utils.sdk.status.Version;
import com.sap.jpaas.infrastructure.console.command.ConsoleCommand;
import com.sap.jpaas.infrastructure.console.util.DumpHelper;
import com.sap.jpaas.infrastructure.console.version.VersionUtilities;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Helper methods for the SDK version validity check.
 */
public class VersionValidityCheckerUtilities
{
	private static final String TWO = "2";
	private static final String SDK_VERSION_S_HAS_A_HOTFIX_AVAILABLE_PLEASE_UPDATE_TO_MESSAGE = "Your current SDK version is \"%s\" and there is a hotfix available. It's highly recommended to update your SDK to version \"%s\".";
	private static final String SDK_VERSION_S_IS_NO_LONGER_SUPPORTED_PLEASE_DOWNLOAD_THE_NEWEST_MESSAGE = "Your SDK version \"%s\" is no longer supported. Download the latest \"%s\".";
	private static final ConsoleLogger LOGGER = ConsoleLogger.getLogger(VersionValidityCheckerUtilities.class);
	
	/**
	 * Parses the SDKVersionStatus result and logs to console how to proceed. 
	 * 
	 * @param neoSDKVersion the current SDK version
	 * @param status response from the version validity checker thread
	 */
	public static void parseStatusResponse(String neoSDKVersion, SDKVersionStatus status)
	{
		// Only NOT_SUPPORTED and HOTFIX_AVAILABLE go through DumpHelper.dump. The other statuses
		// go to the logger at info level.
		switch(status.getStatus()){
			case NOT_SUPPORTED: 
				DumpHelper.dump(String.format(SDK_VERSION_S_IS_NO_LONGER_SUPPORTED_PLEASE_DOWNLOAD_THE_NEWEST_MESSAGE, neoSDKVersion, status.getSdk().getVersion()));
				break;
			case HOTFIX_AVAILABLE: 
				DumpHelper.dump(String.format(SDK_VERSION_S_HAS_A_HOTFIX_AVAILABLE_PLEASE_UPDATE_TO_MESSAGE, neoSDKVersion, status.getSdk().getVersion()));
				break;
			case UPDATE_AVAILABLE:
				LOGGER.info("Your SDK is supported but could be updated to ", status.getSdk().getVersion());
				break;
			case UNDEFINED:
				LOGGER.info("There was a problem determining the SDK version and the status is UNDEFINED. Check the logs for more information.");
				break;
			case LATEST:
				LOGGER.info("Your SDK is the latest version.");
				break;
			// Covers any status constant not listed above.
			default:
				LOGGER.info("There was a problem determining the SDK version and its status. Check the logs for more information.");
				break;
		}
	}

	/**
	 * Get the {@link RuntimeType} enum value corresponding to the Runtime and Runtime Version string values.
	 * 
	 * @param neoRuntime the runtime name
	 * @param version the SDK version
	 * @return the {@link RuntimeType} enum value
	 */
	public static RuntimeType getRuntimeValue(String neoRuntime, String version)
	{
		// Stays null when either argument is null or no constant matches.
		RuntimeType result = null;
		if(neoRuntime != null && version != null){
			// No break, so if several constants share the same string, the last one wins.
			for(RuntimeType r : RuntimeType.values()){
				if(r.toString().equals(neoRuntime)){
					result = r;
				}
			}
			// Overrides any name match: the NEO_JAVA_WEB runtime with a first version element of
			// "2" always maps to NEO_JAVA_WEB_TOMCAT7. Note this compares getNeoRuntime(), while
			// the loop compares toString().
			if(neoRuntime.equals(RuntimeType.NEO_JAVA_WEB.getNeoRuntime()) && Version.splitVersion(version)[0].equals(TWO)){
				result = RuntimeType.NEO_JAVA_WEB_TOMCAT7;
			}
		}
		return result;
	}

	/**
	 * Handles the version validity checker thread. Reads the local SDK version and runtime,
	 * runs the check on a separate thread and waits for its result.
	 * @param landscape the landscape passed to the checker
	 * @param command the command that asks for the check; the check is the cached one that commands use
	 * 
	 */
	public static void performVersionValidityCheck(String landscape, ConsoleCommand<?> command)
	{
		ExecutorService executorService = Executors.newSingleThreadExecutor();
		String neoSDKVersion = VersionUtilities.getReleaseVersion();
		RuntimeType neoRuntime = getRuntimeValue(VersionUtilities.getRuntime(), neoSDKVersion);
		LOGGER.debug("Starting version validity checker thread");
		Future<SDKVersionStatus> worker = executorService.submit(new VersionValidityChecker(neoSDKVersion, landscape, neoRuntime, true));
		SDKVersionStatus status = null;
		try
		{
			// Blocks with no timeout until the checker finishes, so the check runs synchronously
			// despite using a separate thread.
			status = worker.get();
		}
		catch (InterruptedException e)
		{
			// On interruption or checker failure, status stays null and no version message is
			// shown.
			LOGGER.error(e, "An error occurred while executing the version validity checker thread");
		}
		catch (ExecutionException e)
		{
			LOGGER.error(e, "An error occurred while executing the version validity checker thread");
		}
		// Null means the check failed; nothing is printed.
		if (status != null)
		{
			LOGGER.debug("Parsing version check response with status ", status.getStatus().toString());
			VersionValidityCheckerUtilities.parseStatusResponse(neoSDKVersion, status);
		}
		// Reached on every checked-exception path, because both are caught above.
		executorService.shutdown();
		
	}
}
