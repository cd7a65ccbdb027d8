/*
 * Computes one SDKVersionStatus: UNDEFINED when version or runtime is missing, otherwise either
 * the cached status from the status file or a fresh remote determination that is written back. The
 * cached path is taken only in optimized mode, when the file's update date is at most three days
 * old and all three cached fields are present. filePropertiesProvider is shared by call and its
 * helpers: call tries to open an existing file without creating it, and
 * createNonOptimizedVvcResponse creates one if that failed.
 */
package com.sap.jpaas.infrastructure.console;

import com.beust.jcommander.ParameterException;
import com.sap.core.utils.sdk.status.RuntimeType;
import com.sap.core.utils.sdk.status.SDKStatus;
import com.sap.core.utils.sdk.status.SDKVersion;
import com.sap.core.utils.sdk.status.SDKVersionStatus;
import com.sap.core.utils.sdk.status.SDKVersionStatusUtils;
import com.sap.core.utils.sdk.status.SdkRuntimeUndefinedException;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.naming.ServiceUnavailableException;

class VersionValidityChecker implements Callable<SDKVersionStatus> {
	/**
	 * Three days is 259,200,000 ms, compared against the millisecond timestamp written in
	 * createNonOptimizedVvcResponse.
	 */
	private static final long THREE_DAYS_IN_MILLIS = TimeUnit.MILLISECONDS.convert(3, TimeUnit.DAYS);
	private static final ConsoleLogger LOGGER = ConsoleLogger.getLogger(VersionValidityChecker.class);
	private String version;
	private String landscape;
	private RuntimeType neoRuntime;
	private boolean optimized;
	private SDKVersionPropertyFileProvider filePropertiesProvider;

	public VersionValidityChecker(final String version, final String landscape, final RuntimeType neoRuntime,
			final boolean optimized) {
		this.version = version;
		this.landscape = landscape;
		this.neoRuntime = neoRuntime;
		this.optimized = optimized;
	}

	@Override
	public SDKVersionStatus call() throws Exception {
		SDKVersionStatus status = null;

		// Version or runtime of the SDK could not be obtained
		if (version == null || neoRuntime == null) {
			// This status carries no SDK, so a later updateStatusFile would write nothing for it.
			status = new SDKVersionStatus();
			status.setStatus(SDKStatus.UNDEFINED);
			LOGGER.error("There was a problem obtaining version or runtime status of your SDK and the status cannot be defined. This should not affect the command's execution.");
			return status;
		} else {
			try{            
				// Passing createFile false means a missing file throws ParameterException and
				// leaves the field null; an unavailable temp path instead yields a provider whose
				// propertyFile is null.
				filePropertiesProvider =  new SDKVersionPropertyFileProvider(landscape, neoRuntime.getRuntimeUID(), version, false);
			}catch(ParameterException ex){
				LOGGER.info("No SDK status file for your configuration was found. Creating a new status file...");
			}

			boolean shouldCheckVersion;

			// Both failure cases above force a remote check.
			if(filePropertiesProvider != null && filePropertiesProvider.getPropertyFile() != null){
				shouldCheckVersion = shouldCheckVersion();
			} else {
				shouldCheckVersion = true;
			}

			// The non-optimized mode always calls remotely, even when the cache is fresh.
			if (optimized && !shouldCheckVersion) {

				final String lastStatus = filePropertiesProvider.getLastStatus();
				final String lastVersion = filePropertiesProvider.getVersion();
				final String lastUpdateLink = filePropertiesProvider.getUpdateLink();
				// If any cached field is missing, the code falls back to a remote check instead of
				// building a partial status.
				if (lastStatus == null || lastVersion == null || lastUpdateLink == null) {
					LOGGER.debug("Could not load properties from SDK status file. The file might be corrupted. This should not affect the command's execution.");
					status = createNonOptimizedVvcResponse();
				} else {
					status = createCachedResponseStatus(lastStatus, lastVersion, lastUpdateLink);
					LOGGER.debug("SDK status provided by status file is ", status.getStatus().toString());
				}
			} else {
				status = createNonOptimizedVvcResponse();
			}
		}

		return status;
	}

	private SDKVersionStatus createNonOptimizedVvcResponse() throws ExecutionException, ServiceUnavailableException,
			IOException, SdkRuntimeUndefinedException {
		SDKVersionStatus status;
		LOGGER.debug("Currently running SDK version validity check for user SDK version: ", version, ", region: ",
				landscape, " and runtime: ", neoRuntime);
		// Exceptions from the remote determination propagate out of call and reach Future.get as
		// an ExecutionException.
		status = SDKVersionStatusUtils.determineStatus(version, landscape, neoRuntime);
		LOGGER.info("Successfully performed version validity check. The returned status is ", status.getStatus());

		if (filePropertiesProvider == null) {
			// This time the file is created if missing, so the fresh result can be cached for the
			// next run.
			filePropertiesProvider = new SDKVersionPropertyFileProvider(landscape, neoRuntime.getRuntimeUID(), version,
					true);
		}

		// The write happens only when a regular file exists at the path, which protects
		// updateStatusFile from a null file or a failed creation.
		if (filePropertiesProvider != null && filePropertiesProvider.getPropertyFile() != null && filePropertiesProvider.getPropertyFile()
				.isFile()) {
			filePropertiesProvider.updateStatusFile(landscape, neoRuntime.getRuntimeUID(), version, status, Long.toString(System.currentTimeMillis()));
		}
		return status;
	}

	private SDKVersionStatus createCachedResponseStatus(final String lastStatus, final String lastVersion,
			final String lastUpdateLink) {
		SDKVersionStatus status = new SDKVersionStatus();
		// valueOf throws IllegalArgumentException for a cached string that matches no SDKStatus
		// constant, and this propagates out of call.
		status.setStatus(SDKStatus.valueOf(lastStatus));
		SDKVersion sdkVersion = new SDKVersion();
		sdkVersion.setVersion(lastVersion);
		sdkVersion.setDownloadUrl(lastUpdateLink);
		status.setSdk(sdkVersion);
		return status;
	}

	private boolean shouldCheckVersion() {
		// Example: a missing or unparsable date reads as 0, so the age is decades and the result
		// is true; a file updated two days ago gives about 172,800,000 ms, which is not over the
		// limit, so the result is false.
		final boolean shouldCheckVersion = System.currentTimeMillis() - filePropertiesProvider.getLastUpdateDate() > THREE_DAYS_IN_MILLIS;
		LOGGER.debug("Remote call for version validity check will be performed: " + shouldCheckVersion);
		return shouldCheckVersion;
	}
}
