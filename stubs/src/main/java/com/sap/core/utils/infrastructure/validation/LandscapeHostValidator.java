/*
 * Stand-in for the platform's outside utility library com.sap.core.utils, which no registry serves:
 * written from what this program calls.
 */
package com.sap.core.utils.infrastructure.validation;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.apache.http.HttpHeaders;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * Hands out HTTP clients for a landscape host.
 */
public class LandscapeHostValidator {

    /**
     * Creates a client with the given socket timeout that sends the user's basic credentials, where
     * a user is given, to the landscape host and to no other.
     *
     * @param host the landscape, e.g. https://neo.corp
     * @param alias the path that is asked for when the landscape is checked
     * @param socketTimeout the socket timeout in milliseconds
     * @param user the user, or null for a client without credentials
     * @param password the user's password
     * @param validate when true, the landscape is first checked with a GET of host + alias
     * @return the client
     * @throws AuthenticationException when the landscape refuses the credentials
     * @throws HostValidationException when the landscape answers the check with another error
     * @throws IOException when the landscape cannot be reached
     */
    public static HttpClient getHttpClient(final URL host, String alias, int socketTimeout, String user, String password,
        boolean validate) throws HostValidationException, IOException {
        final String authorization = user == null ? null
            : "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        HttpClient client = HttpClients.custom().useSystemProperties()
            .setDefaultRequestConfig(RequestConfig.custom().setSocketTimeout(socketTimeout).build())
            .addInterceptorFirst((HttpRequestInterceptor) (request, context) -> {
                if (authorization != null
                    && host.getHost().equalsIgnoreCase(HttpClientContext.adapt(context).getTargetHost().getHostName())) {
                    request.setHeader(HttpHeaders.AUTHORIZATION, authorization);
                }
            }).build();
        if (validate) {
            HttpResponse response = client.execute(new HttpGet(host.toString() + alias));
            int status = response.getStatusLine().getStatusCode();
            EntityUtils.consumeQuietly(response.getEntity());
            if (status == HttpStatus.SC_UNAUTHORIZED) {
                throw new AuthenticationException("Wrong user name or password for host [" + host + "]");
            }
            if (status < 200 || status >= 300) {
                throw new HostValidationException("Host [" + host + "] answered " + response.getStatusLine());
            }
        }
        return client;
    }
}
