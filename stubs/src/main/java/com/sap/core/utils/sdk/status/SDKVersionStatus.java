/*
 * Stand-in for the platform's outside utility library com.sap.core.utils, which no registry serves:
 * written from what this program calls.
 */
package com.sap.core.utils.sdk.status;

/**
 * The status of an SDK version and the release that the tools site offers with it.
 */
public class SDKVersionStatus {

    private SDKStatus status;

    private SDKVersion sdk;

    public SDKStatus getStatus() {
        return status;
    }

    public void setStatus(SDKStatus status) {
        this.status = status;
    }

    public SDKVersion getSdk() {
        return sdk;
    }

    public void setSdk(SDKVersion sdk) {
        this.sdk = sdk;
    }
}
