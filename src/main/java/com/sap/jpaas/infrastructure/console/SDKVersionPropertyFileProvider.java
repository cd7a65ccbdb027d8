/*
 * Caches the last SDK version check in a temp properties file named after the landscape, runtime
 * and version. initStatusFile builds that path under SdkFileUtils.getTempPath(), optionally
 * creates the file, and passes the path to the parent constructor, which loads it. The getters
 * read the cached date, status, version and link through getDefaultValueFor. updateStatusFile
 * overwrites the file with values from a fresh status.
 */
package com.sap.jpaas.infrastructure.console;

import com.sap.core.utils.sdk.status.SDKVersion;
import com.sap.core.utils.sdk.status.SDKVersionStatus;
import com.sap.core.utils.sdk.utils.SdkFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * PropertyFileProvider dealing with version validity checker status file.
 */
final class SDKVersionPropertyFileProvider extends PropertyFileProvider {

	/**
	 * The three %s are filled with landscape, runtime and version in that order, so ("eu", "jre8",
	 * "1.2") gives "sdkcheck.eu.jre8.1.2.tmp".
	 */
	private static final String SDK_STATUS_FILE = "sdkcheck.%s.%s.%s.tmp";
	private static final String UPDATE_DATE = "update.date";
	private static final String UPDATE_VERSION = "update.version";
	private static final String UPDATE_LINK = "update.link";
	private static final String LAST_SDK_STATUS = "last.status";
	private static final ConsoleLogger LOGGER = ConsoleLogger.getLogger(SDKVersionPropertyFileProvider.class);

	public SDKVersionPropertyFileProvider(final String landscape, final String runtime, final String version,
			final boolean createFile) {
		// The path is computed in a static helper because super must run first; a null path leaves
		// the provider with no properties and no file.
		super(initStatusFile(landscape, runtime, version, createFile));
	}

	public SDKVersionPropertyFileProvider(final String landscape, final String runtime, final String version) {
		this(landscape, runtime, version, true);
	}

	public long getLastUpdateDate() {
		long dateValue = 0;
		try {
			// A missing key yields null, and parsing null throws NumberFormatException, so the
			// result is 0; a zero date makes the cache look older than three days, which forces a
			// remote check.
			dateValue = Long.parseLong(this.getDefaultValueFor(UPDATE_DATE));
		} catch (NumberFormatException ex) {
			LOGGER.debug(ex,
					"An error occured while parsing date from file. A version vailidity check will still be performed.");
		}
		return dateValue;
	}

	/**
	 * This and the next two getters return null when the key is absent or no file was loaded.
	 */
	public String getLastStatus() {
		return this.getDefaultValueFor(LAST_SDK_STATUS);
	}

	public String getUpdateLink() {
		return this.getDefaultValueFor(UPDATE_LINK);
	}

	public String getVersion() {
		return this.getDefaultValueFor(UPDATE_VERSION);
	}

	void updateStatusFile(final String landscape, final String runtime, final String version,
			final SDKVersionStatus status, final String updateTime) {
		LOGGER.debug("Updating sdk status file ", this.propertyFile, " after version validity check was performed");
		OutputStream outputStream = null;
		try {
			SDKVersion sdk = status.getSdk();
			if (sdk != null) {
				// Opening without append truncates the file, and store then rewrites the whole
				// property set, including keys this call leaves unchanged. Nothing is written when
				// the status has no SDK. The properties field must be non-null here, which
				// requires that a file was loaded.
				outputStream = new FileOutputStream(this.getPropertyFile(), false);
				this.properties.setProperty(UPDATE_DATE, updateTime);

				final String lastVersion = status.getSdk().getVersion();
				if (lastVersion != null) {
					this.properties.setProperty(UPDATE_VERSION, lastVersion);
				}

				final String url = status.getSdk().getDownloadUrl();
				if (url != null) {
					this.properties.setProperty(UPDATE_LINK, url);
				}

				final String latestStatus = status.getStatus().toString();
				if (latestStatus != null) {
					this.properties.setProperty(LAST_SDK_STATUS, latestStatus);
				}

				// A null comment means store writes only its timestamp header line before the
				// entries.
				this.properties.store(outputStream, null);
			}
		} catch (IOException ex) {
			// Write failures are only logged, so the cache stays stale and the caller still gets
			// its status.
			LOGGER.debug(ex, "An error occured while trying to update ", propertyFile);
		} finally {
			IOUtils.closeQuietly(outputStream);
		}
	}

	private static String initStatusFile(final String landscape, final String runtime, final String version,
			final boolean createFile) {
		File statusFile = null;
		final String path = SdkFileUtils.getTempPath();
		try {
			if (path != null) {
				statusFile = new File(path, File.separator + String.format(SDK_STATUS_FILE, landscape, runtime,
						version));
				// The file is created only when absent and createFile is true. With createFile
				// false a missing file still yields a path, and the parent's read then fails with
				// ParameterException.
				if (!statusFile.isFile() && createFile) {
					LOGGER.debug("Attempting to create status file: " + statusFile.getAbsolutePath());
					statusFile.createNewFile();
				}
			}
			LOGGER.debug("Opening file ", path, File.separatorChar, SDK_STATUS_FILE);
		} catch (SecurityException ex) {
			LOGGER.debug(ex, "An error occured while trying to create temp file in tmp directory");
		} catch (IOException ex) {
			LOGGER.debug(ex, "An error occured while trying to create sdk status file in tmp directory");
		}
		// The result is null only when the temp path is unavailable or a SecurityException
		// occurred before the File was built; a failed createNewFile still returns the path.
		return statusFile != null ? statusFile.getAbsolutePath() : null;
	}

	File getPropertyFile() {
		return this.propertyFile;
	}
}
