/*
 * Stand-in for the platform's outside utility library com.sap.core.utils, which no registry serves:
 * written from what this program calls.
 */
package com.sap.core.utils.sdk.status;

/**
 * The SDK runtimes: sdk.version names both with one runtime id, and the major version of the SDK
 * tells them apart.
 */
public enum RuntimeType {
    NEO_JAVA_WEB(1, "java-web-1"), NEO_JAVA_WEB_TOMCAT7(2, "java-web-tomcat7");

    private static final String NEO_RUNTIME = "neo-java-web";

    private final int major;

    private final String runtimeUID;

    private RuntimeType(int major, String runtimeUID) {
        this.major = major;
        this.runtimeUID = runtimeUID;
    }

    /**
     * The runtime id as sdk.version's runtime.id holds it.
     */
    public String getNeoRuntime() {
        return NEO_RUNTIME;
    }

    /**
     * The id under which the tools site knows the runtime.
     */
    public String getRuntimeUID() {
        return runtimeUID;
    }

    public static RuntimeType getRuntimeType(String runtimeId, int major) {
        for (RuntimeType type : values()) {
            if (type.getNeoRuntime().equals(runtimeId) && type.major == major) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown runtime " + runtimeId + " " + major);
    }
}
