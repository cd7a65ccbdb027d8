/*
 * Stand-in for the platform's outside utility library com.sap.core.utils, which no registry serves:
 * written from what this program calls.
 */
package com.sap.core.utils.sdk.utils;

import com.sap.core.utils.security.logon.LogonUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Calls to a landscape's tools site.
 */
public class SdkCallUtils {

    /**
     * @return the developer license text of the tools site, or null when it does not answer 200
     */
    public static String getLicense(String host) throws IOException {
        HttpResponse response = get("https://tools." + host + "/developer-license.txt", host);
        String body = EntityUtils.toString(response.getEntity());
        return response.getStatusLine().getStatusCode() == 200 ? body : null;
    }

    /**
     * Saves the answer's body to the file.
     *
     * @return true when the tools site answered 200
     */
    public static boolean downloadSdkZipFile(String url, String host, String file) throws IOException {
        HttpResponse response = get(url, host);
        if (response.getStatusLine().getStatusCode() != 200) {
            EntityUtils.consumeQuietly(response.getEntity());
            return false;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            response.getEntity().writeTo(out);
        }
        return true;
    }

    private static HttpResponse get(String url, String host) throws IOException {
        return LogonUtils.createHttpClientWithoutAuth(host).execute(new HttpGet(url));
    }
}
