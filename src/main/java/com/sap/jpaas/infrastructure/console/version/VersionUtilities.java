package com.sap.jpaas.infrastructure.console.version;

import com.sap.core.utils.sdk.status.RuntimeType;
import com.sap.core.utils.sdk.status.Version;
import com.sap.jpaas.infrastructure.console.PropertyFileProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * Reads the SDK version file once, when the class is loaded. Also derives JAR versions from
 * manifests or file names.
 */
public class VersionUtilities {

  public static final String BASE_LOCATION_PROP = "neo.base.location";
  public static final String UNKNOWN_VERSION = "unknown";
  public static final String IMPLEMENTATION_VERSION = "Implementation-Version";
  public static final String SDK_VERSION_FILE = "sdk.version";

  public static final String RUNTIME_ID_NAME = "runtime.id";
  public static final String RUNTIME_VERSION = "runtime.version";
  public static final String STRUCTURE_VERSION = "structure.version";
  public static final Logger LOG = Logger.getLogger(VersionUtilities.class);

  static Properties sdkVersionProperties;

  static {
    // A missing or unreadable file is only logged. The properties then stay empty and every getter
    // returns its "unknown" default.
    readSDKVersionProperties();
  }

  protected static void readSDKVersionProperties() {
    // The file is sdk.version in the parent of the neo.base.location directory. If that property
    // is unset, the parent is null and the path resolves as "../sdk.version" relative to the
    // working directory.
    File versionFile = new File(System.getProperty(BASE_LOCATION_PROP),
      ".." + File.separatorChar + SDK_VERSION_FILE);
    sdkVersionProperties = new Properties();
    InputStream is = null;
    try {
      is = new BufferedInputStream(new FileInputStream(versionFile));
      sdkVersionProperties.load(new BufferedInputStream(is));
    } catch (IOException e) {
      LOG.error("There is no config file: " + versionFile.toString(), e);
    } finally {
      IOUtils.closeQuietly(is);
    }
  }

  /**
   * Returns Implementation-Version from the main manifest attributes. Without it, the version
   * comes from the text between the last '-' and the last four characters, e.g.
   * "file:/lib/foo-1.2.3.jar" gives "1.2.3". Without a '-' in the file name it returns "unknown".
   */
  public static String getManifestVersion(String jarFileURI) throws IOException {
    InputStream fileStream = null;
    JarInputStream jarStream = null;
    try {
      // jarFileURI must be an absolute file URI, since the File(URI) constructor accepts nothing
      // else.
      fileStream = new BufferedInputStream(new FileInputStream(new File(URI.create(jarFileURI))));
      jarStream = new JarInputStream(fileStream);
      Manifest manifest = jarStream.getManifest();
      if (manifest != null) {
        Attributes mainAttributes = manifest.getMainAttributes();
        String version = mainAttributes.getValue(IMPLEMENTATION_VERSION);
        if (version != null) {
          return version;
        }
      }
      String fileName = jarFileURI.substring(jarFileURI.lastIndexOf("/") + 1);
      if (fileName.lastIndexOf("-") >= 0 && fileName.lastIndexOf("-") < fileName.length() - 4) {
        return fileName.substring(fileName.lastIndexOf("-") + 1, fileName.length() - 4);
      } else {
        return UNKNOWN_VERSION;
      }
    } finally {
      IOUtils.closeQuietly(jarStream);
      IOUtils.closeQuietly(fileStream);
    }
  }

  /**
   * @return version of SDK from /sdk.version; "unknown" if no such property in
   *         sdk.version
   */
  public static String getSDKVersion() {
    return sdkVersionProperties.getProperty(VersionCommand.RELEASE_VERSION, UNKNOWN_VERSION);
  }

  /**
   * @return runtime ID from /sdk.version; "unknown" if no such property in
   *         sdk.version
   */
  public static String getRuntime() {
    return sdkVersionProperties.getProperty(RUNTIME_ID_NAME, UNKNOWN_VERSION);
  }

  /**
   * @return runtime version from /sdk.version; the release version if no such
   *         property in sdk.version
   */
  public static String getRuntimeVersion() {
    // A missing runtime.version falls back to the release version, not to "unknown".
    String version = sdkVersionProperties.getProperty(RUNTIME_VERSION, UNKNOWN_VERSION);
    if (version.equals(UNKNOWN_VERSION)) {
      version = getReleaseVersion();
    }
    return version;
  }

  /**
   * @return version of SDK from /sdk.version; "unknown" if no such property in
   *         sdk.version
   */
  public static String getReleaseVersion() {
    return sdkVersionProperties.getProperty(VersionCommand.RELEASE_VERSION, UNKNOWN_VERSION);
  }

  /**
   * Method which tries to parse the runtime type and SDK version to
   * {@link RuntimeType}.
   *
   * @param runtimeId the runtime ID from /sdk.version.
   * @param releaseVersion the SDK version from /sdk.version.
   * @return the runtime type, or null if it cannot be parsed.
   */
  public static RuntimeType parseRuntime(String runtimeId, String releaseVersion) {
    RuntimeType neoRuntime = null;
    // An IllegalArgumentException from either the Version parse or the runtime lookup is logged
    // and turns into a null result.
    try {
      Version version = new Version(releaseVersion);
      neoRuntime = RuntimeType.getRuntimeType(runtimeId, version.getMajor());
    } catch (final IllegalArgumentException e) {
      LOG.error("The runtime type [" + runtimeId + "] or version [" + releaseVersion + "] are not correct.", e);
    }
    return neoRuntime;
  }

  /**
   * Compares two SDK structure versions.
   *
   * @param oldSdk
   *          the path to the old SDK.
   * @param newSdk
   *          the path to the new SDK.
   * @return true if the SDK structure is equal in both given SDK version,
   *         otherwise false.
   */
  public static boolean areSdkStructuresEqual(String oldSdk, String newSdk) {
    boolean result = false;
    File firstSdkVersion = new File(oldSdk, SDK_VERSION_FILE);
    File secondSdkVersion = new File(newSdk, SDK_VERSION_FILE);

    // Both SDK directories must contain an sdk.version file. Otherwise the result is false and
    // neither file is read.
    if (firstSdkVersion.isFile() && secondSdkVersion.isFile()) {
      result = determineStructureVersion(secondSdkVersion)
          .equals(determineStructureVersion(firstSdkVersion));
    }

    return result;
  }

  private static String determineStructureVersion(File sdkFile) {
    // Reads structure.version through PropertyFileProvider's default value.
    final PropertyFileProvider newSdkPropertyProvider = new PropertyFileProvider(sdkFile.getAbsolutePath());
    return newSdkPropertyProvider.getDefaultValueFor(STRUCTURE_VERSION);
  }

}
