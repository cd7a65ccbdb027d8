package com.sap.jpaas.infrastructure.console.validator;

import com.beust.jcommander.IParameterValidator;
import com.beust.jcommander.ParameterException;
import com.sap.jpaas.infrastructure.console.exception.ParameterValidationException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.validator.routines.UrlValidator;

/**
 * Validates a host name
 *
 * - must be a valid host name (containing domain)
 * - will add https:// scheme if none specified
 * - hosts whose domain suffix is listed as ignored will not throw validation exceptions.
 *
 */
public class HostValidator implements IParameterValidator {

    public static final String HTTP_SCHEME_PREFIX = "http://";
    public static final String HTTPS_SCHEME_PREFIX = "https://";

    private static final UrlValidator VALIDATOR = new UrlValidator(new String[] {
        "https"
        });

    public static final String SYSTEM_PROPERTY_CSV_DOMAINS_IGNORED_FOR_URL_VALIDATION = "csv_domains_ignored_for_url_validation";
    public static final String DEFAULT_SUFFIX_VALUE = ".corp";

    /**
     * Validate a host name.
     *
     * @throws com.beust.jcommander.ParameterException
     *             Thrown if the validation fails.
     */
    public void validate(String name, String value) throws ParameterException {
        if (value == null || value.trim().isEmpty()) {
            throw new ParameterValidationException(name, value, "No value was specified.");
        }
        // The normalized value is local to this check; the caller's option value keeps its
        // original form.
        value = addHttpsScheme(value.toLowerCase());

        if (!VALIDATOR.isValid(value)) {
            try {
                String domainSuffix = getDomainSuffix(value);
                if (getIgnoreValidationDomainsSet().contains(domainSuffix)) {
                    return;
                }
            } catch (MalformedURLException e) {
                throw new ParameterValidationException(name, value, "Invalid URL.");
            }

            throw new ParameterValidationException(name, value, "Invalid URL.");
        }
    }

    private String getDomainSuffix(String value) throws MalformedURLException {
        URL url;
        url = new URL(value);
        String host = url.getHost();
        // A host with no dot, or only a leading dot, has no suffix and ends as "Invalid URL."; for
        // "a.b.corp" the suffix is ".corp", dot included.
        if (host.indexOf(".") > 0) {
            return host.substring(host.lastIndexOf("."));
        }

        throw new MalformedURLException("No suffix");
    }

    public static String addHttpsScheme(String value) {
        if (!value.startsWith(HTTPS_SCHEME_PREFIX) && !value.startsWith(HTTP_SCHEME_PREFIX)) {
            value = HTTPS_SCHEME_PREFIX + value;
        }

        return value;
    }

    public static String removeHttpsScheme(String value) {
        return value.replaceFirst(HTTPS_SCHEME_PREFIX, "").replaceFirst(HTTP_SCHEME_PREFIX, "");
    }

    private static Set<String> getIgnoreValidationDomainsSet() {
        String ignoreValidationDomainsToParse = System.getProperty(SYSTEM_PROPERTY_CSV_DOMAINS_IGNORED_FOR_URL_VALIDATION, DEFAULT_SUFFIX_VALUE);
        // Entries are split on commas without trimming, so the property must be written like
        // ".corp,.local", with leading dots and no spaces, to match.
        String[] ignoreValidationDomains = ignoreValidationDomainsToParse.split(",");
        return new HashSet<String>(Arrays.asList(ignoreValidationDomains));
    }
}
