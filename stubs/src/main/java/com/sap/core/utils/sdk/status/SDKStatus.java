/*
 * Stand-in for the platform's outside utility library com.sap.core.utils, which no registry serves:
 * written from what this program calls.
 */
package com.sap.core.utils.sdk.status;

/**
 * The status of an SDK version as the tools site reports it.
 */
public enum SDKStatus {
    LATEST, UPDATE_AVAILABLE, HOTFIX_AVAILABLE, NOT_SUPPORTED, UNDEFINED
}
