package com.sap.jpaas.infrastructure.console.converter;

import com.beust.jcommander.IStringConverter;
import com.sap.jpaas.infrastructure.console.util.DumpHelper;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import org.apache.log4j.Logger;

/**
 * JCommander converter that URL-decodes values that parse as URLs and passes every other value
 * through unchanged.
 */
public class URLParameterConverter implements IStringConverter<String> {
    Logger LOGGER = Logger.getLogger(URLParameterConverter.class);

    @Override
    public String convert(String source) {
        try {
            // Constructed only as a syntax check; the URL object is discarded.
            new URL(source);
        } catch (MalformedURLException e) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Invalid URL [" + source + "]");
            }
            // Non-URL input is returned undecoded, e.g. "a%20b" stays as it is.
            return source;
        }
        String decodedURL = decodeURL(source);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Decoded [" + source + "] to [" + decodedURL + "]");
        }
        return decodedURL;
    }

    private String decodeURL(String source) {
        // Literal '+' characters are protected as "%2B" so that URLDecoder does not turn them into spaces,
        // and are restored after decoding.
        try {
            return URLDecoder.decode(source.replace("+", "%2B"), "UTF-8").replace("%2B", "+");
        } catch (UnsupportedEncodingException e) {
            DumpHelper.dumpWarningMessage("URL [" + source + "] will be decoded with default JVM encoding");
            // The single-argument decode uses the platform default encoding, with the same '+'
            // protection.
            return URLDecoder.decode(source.replace("+", "%2B")).replace("%2B", "+");
        } catch (IllegalArgumentException e) {
            // A malformed percent sequence, e.g. a trailing '%', leaves the value undecoded.
            return source;
        }
    }
}
