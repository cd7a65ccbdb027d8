/*
 * Stand-in for the platform's outside utility library com.sap.core.utils, which no registry serves:
 * written from what this program calls.
 */
package com.sap.core.utils.sdk.status;

/**
 * The tools site does not know the SDK's runtime.
 */
public class SdkRuntimeUndefinedException extends Exception {

    private static final long serialVersionUID = 1L;

    public SdkRuntimeUndefinedException(String message) {
        super(message);
    }
}
