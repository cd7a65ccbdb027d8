package com.sap.jpaas.infrastructure.console.update;

import com.sap.jpaas.infrastructure.console.util.DumpHelper;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class SdkUpgrader {

    private static final String MESSAGE_SERVER_DIRECTORY_IS_PRESENT =
            "Your SDK server directory will be kept but you need to reinstall it using the "
                            + "install-local command so that it matches the new SDK version.";

    private static final String SERVER = "server";

    public static void upgrade(File oldSdk, File newSdk) throws IOException {

        SdkUpgradeScriptRunner scriptRunner =
                new SdkUpgradeScriptRunner.Builder(oldSdk.getAbsolutePath(), newSdk.getAbsolutePath()).build();

        // replace newSdk with a directory if it is a plain file
        if (newSdk.exists() && !newSdk.isDirectory()) {
            newSdk.delete();
            newSdk.mkdir();
        }


        // perform backup of sdk by copying - FileUtils will assure its performed not to the same directory
        backupOldSdk(oldSdk, new File(scriptRunner.getBackupSdkLocation()));

        // Inform the user if the old SDK has a server directory
        checkForServerDirectory(oldSdk);

        scriptRunner.runScript();

    }

    private static void backupOldSdk(File oldSdk, File backupDir) throws IOException {
        // perform backup of sdk by copying - FileUtils will assure its performed not to the same directory
        // delete existing backup folder
        if (backupDir.isDirectory()) {
            FileUtils.deleteDirectory(backupDir);
        }
        FileUtils.copyDirectory(oldSdk, backupDir);

    }

    /**
     * Check if server directory is present in the old SDK directory
     * 
     * @param oldSdk
     */
    private static void checkForServerDirectory(File oldSdk) {
        for (String name : oldSdk.list()) {
            if (name.equals(SERVER)) {
                File file = new File(oldSdk + File.separator + SERVER);
                if (file.isDirectory()) {
                    DumpHelper.dumpWithNewLine(MESSAGE_SERVER_DIRECTORY_IS_PRESENT);
                    break;
                }
            }
        }
    }

}
