/*
 * Stand-in for the platform's outside utility library com.sap.core.utils, which no registry serves:
 * written from what this program calls.
 */
package com.sap.core.utils.security.logon;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * HTTP clients for calls that need no logon.
 */
public class LogonUtils {

    /**
     * A client without credentials that honours the JVM's proxy and trust store settings.
     */
    public static HttpClient createHttpClientWithoutAuth(String host) {
        return HttpClients.createSystem();
    }
}
