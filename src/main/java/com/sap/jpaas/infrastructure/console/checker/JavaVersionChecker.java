/*
 * Warns, without stopping the command, when the running JRE reports a java.version older than
 * 1.7.0. checkJREVersionCompatibility strips any build suffix with getJavaProductVersion, then
 * compares the rest part by part with compareJavaVersions.
 */
package com.sap.jpaas.infrastructure.console.checker;

import com.sap.jpaas.infrastructure.console.util.DumpHelper;

public class JavaVersionChecker {

	private static final String UNDERSCORE = "_";
	private static final String DASH = "-";
    private static final String DOT = "\\.";
    private static final String MIN_SUPPORTED_JAVA_VERSION = "1.7.0";
    private static final String JAVA_VERSION_PROPERTY = "java.version";
    private static final String UNSUPPORTED_JAVA_VERSION = "Currently used Java version \"%s\" is not supported. "
            + "The console tools may not work properly. Consider upgrading your JRE.";
    
	public static void checkJREVersionCompatibility() {        
        String javaVersion = System.getProperty(JAVA_VERSION_PROPERTY);
        String javaProductVersion = getJavaProductVersion(javaVersion);
        // Only a negative result prints anything; equal or newer versions stay silent.
        if (compareJavaVersions(javaProductVersion, MIN_SUPPORTED_JAVA_VERSION) < 0) {
            DumpHelper.dumpErrorMessage(String.format(UNSUPPORTED_JAVA_VERSION, javaVersion));
        }
    }

    /**
     * Returns at the first dotted part that differs and pads the shorter version with zeros.
     * "1.8.0" against "1.7.0" gives 1 at the second part, "1.7" equals "1.7.0", and "9" gives 1 at
     * once, so its later parts are never parsed.
     */
    private static int compareJavaVersions(String currentJavaVersion, String minSupportedJavaVersion) {
        String[] currentJavaVersionParts = currentJavaVersion.split(DOT);
        String[] minSupportedJavaVersionParts = minSupportedJavaVersion.split(DOT);
        int length = Math.max(currentJavaVersionParts.length, minSupportedJavaVersionParts.length);
        for (int i = 0; i < length; i++) {
            try {
                int currentJavaVersionPart = i < currentJavaVersionParts.length ? Integer.parseInt(currentJavaVersionParts[i]) : 0;
                int minSupportedJavaVersionPart = i < minSupportedJavaVersionParts.length ? Integer.parseInt(minSupportedJavaVersionParts[i]) : 0;
                if (currentJavaVersionPart < minSupportedJavaVersionPart) {
                    return -1;
                }
                if (currentJavaVersionPart > minSupportedJavaVersionPart) {
                    return 1;
                }
            } catch (NumberFormatException e) {
                // a version that cannot be parsed this way is treated as unsupported
                return -1;
            }
        }
        return 0;
    }
    
    private static String getJavaProductVersion(String javaVersion){
        String javaProductVersion = null;
       // if java version contains '_' or '-' separator get the java product version
        if(javaVersion.contains(UNDERSCORE)){
            javaProductVersion = javaVersion.split(UNDERSCORE)[0];
        }else if (javaVersion.contains(DASH)){
            javaProductVersion = javaVersion.split(DASH)[0];
        }
        return javaProductVersion != null? javaProductVersion : javaVersion;
    }
}
