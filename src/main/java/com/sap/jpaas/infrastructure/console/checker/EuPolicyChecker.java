/*
 * Decides whether a user logging into a landscape host must confirm being inside the EU, and stops
 * the command if they don't. checkLandscapeAndUser filters users through isSapUser, asks the
 * host's /location endpoint for its region, and calls askForEuLocation only when that region is
 * "eu". If the query fails for any reason, handleWebServiceError decides from the host name
 * instead. askForEuLocation reads one answer from the system console and throws CommandException
 * unless it is yes or y, so the class keeps no state and signals refusal only by that exception.
 */
package com.sap.jpaas.infrastructure.console.checker;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sap.core.utils.security.logon.LogonUtils;
import com.sap.jpaas.infrastructure.console.exception.CommandException;
import com.sap.jpaas.infrastructure.console.exception.ExitCode;
import com.sap.jpaas.infrastructure.console.util.DumpHelper;

import java.io.Console;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class EuPolicyChecker {
    private static final String ERROR_EMPTY_USER = "The user cannot be null or empty string";
    private static final String REGION = "region";
    private static final String EU_REGION = "eu";
    private static final String WS_ALIAS = "/location";

    private static final String BANNER = "This {0} landscape is operated and supported in European Union (EU) "
            + "Access mode. As an SAP employee, you must confirm either that you are physically "
            + "located within the EU or that you have positively verified that EU Access "
            + "restrictions do not apply in your situation.{1}"
            + "For details, see https://wiki.example/display/docs/eu-access";

    private static final String QUESTION = "Are you located inside the EU?(yes/no) [Default: no]";

    private static final String POLICIES_VIOLATION_MSG = "This {0} landscape is operated and supported in "
            + "European Union (EU) Access mode. You cannot proceed!";

    /**
     * Used with matches() on the lowercased host, so the whole host must be the landscape domain
     * alone, or that domain preceded by "eu", one or more digits and one more character.
     */
    private static final Pattern EU_PATTERN = Pattern.compile("(?:eu\\d+.)?hana.ondemand.com");

    /**
     * Whole-string, case-sensitive match of one character from the class followed by at least one
     * digit: "d123456" matches, while "D123456" and "d" do not.
     */
    private static final String SAP_USER_NUMBER_PATTERN = "^[c,d,i]{1}\\d+$";

    public static void checkLandscapeAndUser(String host, String user) throws CommandException {
        // A null host or user skips the check, but an empty user is not caught here and makes
        // isSapUser throw IllegalArgumentException.
        if (host == null || user == null) {
            return;
        }
        if (isSapUser(user)) {
            URL url = null;
            try {
                url = new URL(host);
            } catch (MalformedURLException e) {
                // A host that java.net.URL cannot parse, such as one with no scheme, ends the
                // command with the host-name validation exit code.
                throw new CommandException(e, ExitCode.VALIDATION_HOST_NAME_ERROR);
            }
            if (url != null) {
                String region = null;
                try {
                    HttpClient httpClient = LogonUtils.createHttpClientWithoutAuth(host);

                    String uri = url.toString() + WS_ALIAS;
                    HttpGet httpGet = new HttpGet(uri);
                    HttpResponse httpResponse = httpClient.execute(httpGet);
                    JsonElement json = new JsonParser().parse(EntityUtils.toString(httpResponse.getEntity()));
                    // A missing region field makes get return null and getAsString throw; like a
                    // non-JSON body or a network error, this lands in the catch and falls back to
                    // the host name.
                    region = json.getAsJsonObject().get(REGION).getAsString();
                } catch (Exception e) {
                    handleWebServiceError(url);
                }
                // The comparison ignores case, so "EU" also triggers the prompt, while any other
                // region lets the command go on without asking.
                if (region != null && region.equalsIgnoreCase(EU_REGION)) {
                    askForEuLocation();
                }
            }
        }
    }

    /**
     * Falls back to the host name when the region could not be queried.
     * 
     * @param url
     *            the landscape URL.
     */
    private static void handleWebServiceError(URL url) {
        if (EU_PATTERN.matcher(url.getHost().toLowerCase()).matches()) {
            askForEuLocation();
        }
    }

    private static void askForEuLocation() {
        Console cons = System.console();
        if (cons == null) {
            // Console not existing
            throw new CommandException("No console available", ExitCode.FRONTEND_ERROR);
        }

        String formattedBanner = MessageFormat.format(BANNER, "SAP Cloud Platform", DumpHelper.LINE_SEPARATOR);

        String answer = cons.readLine("%s", formattedBanner + " " + QUESTION);

        // A null answer, as at end of input, or an empty one counts as the default no.
        if (answer == null || (!answer.equalsIgnoreCase("yes") && !answer.equalsIgnoreCase("y"))) {
            throw new CommandException(MessageFormat.format(POLICIES_VIOLATION_MSG, "SAP Cloud Platform"), ExitCode.SECURITY_VIOLATION_ERROR);
        }
    }

    static boolean isSapUser(String user) {
        if (user == null || user.isEmpty()) {
            throw new IllegalArgumentException(ERROR_EMPTY_USER);
        }

        return isSapUserNumber(user) || isSapMail(user);
    }

    /**
     * The user is identified as SAP user if it is an SAP user number.
     */
    private static boolean isSapUserNumber(String user) {
        return user.matches(SAP_USER_NUMBER_PATTERN);
    }

    /**
     * The user is identified as SAP user if he logs in with his official SAP email address.
     */
    private static boolean isSapMail(String user) {
        return user.endsWith("@sap.com");
    }

}
