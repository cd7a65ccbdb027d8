/*
 * Unit test of VersionUtilities.getManifestVersion on two jars without a manifest, given as file
 * URI strings, so the file name is the only place a version can come from.
 */
package com.sap.jpaas.infrastructure.console.version;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VersionUtilitiesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void withoutManifestVersionTheVersionComesFromTheFileNameAlone() throws Exception {
        File lib = folder.newFolder("my-sdk");
        for (String name : new String[] { "plain.jar", "tool-1.2.3.jar" }) {
            // A JarOutputStream built without a Manifest writes no manifest entry, so closing it
            // leaves a valid jar that holds nothing.
            new JarOutputStream(new FileOutputStream(new File(lib, name))).close();
        }
        // "tool-1.2.3.jar" yields 1.2.3 from its name, while "plain.jar" has no version in its
        // name and gives "unknown".
        assertEquals("unknown", VersionUtilities.getManifestVersion(new File(lib, "plain.jar").toURI().toString()));
        assertEquals("1.2.3", VersionUtilities.getManifestVersion(new File(lib, "tool-1.2.3.jar").toURI().toString()));
    }
}
