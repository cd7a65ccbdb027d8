/*
 * Runs the SDK version check on a single-thread executor and exposes its result through a Future.
 * The constructor resolves the SDK version and runtime once. Each optimized or non-optimized call
 * submits a new VersionValidityChecker, replaces worker, and blocks for up to 3 seconds while it
 * runs. getVersionValidityCheckResult later returns that check's status, or null if none was
 * started.
 */
package com.sap.jpaas.infrastructure.console;

import com.sap.core.utils.sdk.status.RuntimeType;
import com.sap.core.utils.sdk.status.SDKVersionStatus;
import com.sap.jpaas.infrastructure.console.exception.CommandException;
import com.sap.jpaas.infrastructure.console.version.VersionUtilities;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Class responsible for generating {@link SDKVersionStatus} in a separate thread, obtained through a {@link Future} object.
 * The optimized subroutine reads the status file and can avoid the remote call when the cached status is recent enough.
 * Failing to retrieve the SDK version or runtime type results in an UNDEFINED status.
 */
public class VersionValidityCheckProvider {

	private static final String ERROR_VALIDITY_CHECK_INTERRUPTED = "An error occurred while executing the version validity checker thread";
	private static final ConsoleLogger LOGGER = ConsoleLogger.getLogger(VersionValidityCheckProvider.class);
	/**
	 * Holds only the most recently started check.
	 */
	private Future<SDKVersionStatus> worker;
	private String neoSDKVersion;
	private RuntimeType neoRuntime;
	private String landscape;

	public VersionValidityCheckProvider(final String landscape) {
		this.landscape = landscape;
		this.neoSDKVersion = VersionUtilities.getReleaseVersion();
		this.neoRuntime = VersionUtilities.parseRuntime(VersionUtilities.getRuntime(), neoSDKVersion);
	}

	public void optimizedVersionValidityCheck() {
		startVersionValidityCheck(true);
	}

	public void nonOptimizedVersionValidityCheck() {
		startVersionValidityCheck(false);
	}

	public SDKVersionStatus getVersionValidityCheckResult() throws CommandException {
		SDKVersionStatus status = null;
		try {
			if (worker != null) {
				// get blocks until the task ends, so if the 3-second wait in
				// startVersionValidityCheck expired, this call can wait further.
				status = worker.get();
			}
		} catch (InterruptedException e) {
			throw new CommandException(ERROR_VALIDITY_CHECK_INTERRUPTED, e);
		} catch (ExecutionException e) {
			// The cause is unwrapped so the CommandException carries the checker's own message
			// rather than the ExecutionException wrapper.
			throw new CommandException(e.getCause().getMessage(), e.getCause());
		}
		return status;
	}

	private void startVersionValidityCheck(final boolean opt) {
		ExecutorService executorService = Executors.newSingleThreadExecutor();
		LOGGER.debug("Starting version validity checker thread...");

		worker = executorService.submit(new VersionValidityChecker(neoSDKVersion, landscape, neoRuntime, opt));

		try {
			// shutdown lets the submitted task finish but accepts no new tasks; awaitTermination
			// then holds the caller for up to 3 seconds, so a fast check is already complete on
			// return.
			executorService.shutdown();
			if (!executorService.awaitTermination(3, TimeUnit.SECONDS)) {
				LOGGER.error("Version validity status could not be obtained within 3 seconds. This should not affect the command's execution.");
				// shutdownNow interrupts the still-running check; worker.get() later reports
				// whatever that task ends with.
				executorService.shutdownNow();
			}
		} catch (InterruptedException e) {
			// Interruption of the waiting thread is only logged; shutdown was already requested,
			// so the task keeps running.
			LOGGER.debug(e,
					"An error occurred during startup of the version validity checker thread. Task was interrupted.");
		}
	}
}
