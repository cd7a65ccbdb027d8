/*
 * Downloads the new SDK zip from the host's tools site into the temp folder and extracts it into a
 * folder named after the zip without its extension. It returns that folder name, and download and
 * extraction failures both become CommandException.
 */
package com.sap.jpaas.infrastructure.console.update;

import com.sap.core.utils.sdk.utils.SdkCallUtils;
import com.sap.core.utils.sdk.utils.SdkFileUtils;
import com.sap.jpaas.infrastructure.console.exception.CommandException;
import com.sap.jpaas.infrastructure.console.util.DumpHelper;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

public class SdkUpgradeUtilities {

    private static final String ERROR_OCCURRED_WHILE_DOWNLOADING_THE_NEW_SDK =
            "An error occurred while downloading the new SDK";

    private static final String AN_ERROR_OCCURED_WHILE_UNZIPPING_THE_SDK =
            "An error occured while unzipping the SDK. Please start over ";

    private static final String MESSAGE_DOWNLOADING_SDK_PACKAGE = "Downloading SDK package ...";

    private static final String MESSAGE_UNZIPPING_SDK_PACKAGE = "Unzipping SDK package ...";

    /**
     * Link pointing to tools update site.
     */
    private static final String TOOLS_URL = "https://tools.{0}/{1}";

    public static String downloadAndUnzipSdk(String downloadLink, String host) {
        String url = MessageFormat.format(TOOLS_URL, host, downloadLink);

        String destinationFolder = SdkFileUtils.getTempPath();

        String sdkZipFileName = url.substring(url.lastIndexOf("/") + 1);
        String folderToUnzipIn = sdkZipFileName.substring(0, sdkZipFileName.lastIndexOf(".")); // remove zip
        // from
        // folder name

        // {temp}\\{sdkZipFileName}.zip
        File fullPathZipFile = new File(destinationFolder, sdkZipFileName);
        String destinationFile = destinationFolder + File.separatorChar + sdkZipFileName;

        DumpHelper.dumpWithNewLine(MESSAGE_DOWNLOADING_SDK_PACKAGE);
        boolean result = false;
        try {
            // A false result and an IOException raise the same message, the latter keeping its
            // cause.
            result = SdkCallUtils.downloadSdkZipFile(url, host, destinationFile);
        } catch (IOException ex) {
            throw new CommandException(ERROR_OCCURRED_WHILE_DOWNLOADING_THE_NEW_SDK, ex);
        }

        if (!result) {
            throw new CommandException(ERROR_OCCURRED_WHILE_DOWNLOADING_THE_NEW_SDK);
        }

        DumpHelper.dump(MESSAGE_UNZIPPING_SDK_PACKAGE);
        try {
            // Extracts into the temp path plus "x-1.2" and a separator, but returns only "x-1.2",
            // which SdkUpgradeCommand joins with the temp path again.
            String file =
                    fullPathZipFile.getParentFile().getAbsolutePath() + File.separator + folderToUnzipIn
                            + File.separator;
            SdkFileUtils.extractZipFile(fullPathZipFile.getAbsolutePath(), file);

            return folderToUnzipIn;
        } catch (IOException ex) {
            throw new CommandException(AN_ERROR_OCCURED_WHILE_UNZIPPING_THE_SDK, ex);
        }
    }
}
