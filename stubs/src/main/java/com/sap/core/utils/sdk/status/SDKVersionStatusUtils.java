/*
 * Stand-in for the platform's outside utility library com.sap.core.utils, which no registry serves:
 * written from what this program calls.
 */
package com.sap.core.utils.sdk.status;

import com.google.gson.Gson;
import com.sap.core.utils.security.logon.LogonUtils;

import java.io.IOException;
import java.net.URLEncoder;

import javax.naming.ServiceUnavailableException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Asks a landscape's tools site for the status of an SDK version.
 */
public class SDKVersionStatusUtils {

    private static final String STATUS_URL = "https://tools.%s/sdk/status?runtime=%s&version=%s";

    /**
     * @throws ServiceUnavailableException when the landscape has no tools page
     * @throws SdkRuntimeUndefinedException when the tools site does not know the runtime
     * @throws IOException when the tools site cannot be asked or answers with another error
     */
    public static SDKVersionStatus determineStatus(String version, String landscape, RuntimeType runtime)
        throws IOException, ServiceUnavailableException, SdkRuntimeUndefinedException {
        String url = String.format(STATUS_URL, landscape, URLEncoder.encode(runtime.getRuntimeUID(), "UTF-8"),
            URLEncoder.encode(version, "UTF-8"));
        HttpResponse response = LogonUtils.createHttpClientWithoutAuth(landscape).execute(new HttpGet(url));
        int status = response.getStatusLine().getStatusCode();
        String body = EntityUtils.toString(response.getEntity());
        if (status == 404) {
            throw new ServiceUnavailableException("There is no tools page on " + landscape);
        }
        if (status == 400) {
            throw new SdkRuntimeUndefinedException("The tools page on " + landscape + " does not know runtime "
                + runtime.getRuntimeUID());
        }
        if (status != 200) {
            throw new IOException("The tools page on " + landscape + " answered " + response.getStatusLine());
        }
        return new Gson().fromJson(body, SDKVersionStatus.class);
    }
}
