/*
 * Holds the option spellings and help texts used by the command classes' parameter annotations,
 * plus three sets derived once in the static initializer. Most options come in a short form, a
 * single-dash compat form and a double-dash long form. The bare names of password-like options are
 * kept apart so the static block can build their dashed forms. CONFIDENTIAL_PARAMS holds those
 * bare names, CONFIDENTIAL_PARAMETERS their single- and double-dash spellings, and GENERIC_PARAMS
 * the sorted spellings of the options shared across commands.
 */
package com.sap.jpaas.infrastructure.console.command;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

public class CommandParameters {

    // Output descriptor
    public static final String PARAM_COMPAT_OUTPUT = "-output";
    public static final String PARAM_LONG_OUTPUT = "--output";
    public static final String PARAM_OUTPUT_DESCRIPTION = "Structured output from commands";

    // Password descriptor
    public static final String SHORT_PASSWORD_STRING = "p";
    /**
     * Built from the bare name, as are the two password forms below, so the option spellings and
     * the entries in the confidential sets stay in step.
     */
    public static final String PARAM_SHORT_PASSWORD = "-" + SHORT_PASSWORD_STRING;
    public static final String PASSWORD_STRING = "password";
    public static final String PARAM_COMPAT_PASSWORD = "-" + PASSWORD_STRING;
    public static final String PARAM_LONG_PASSWORD = "--" + PASSWORD_STRING;
    public static final String PARAM_PASSWORD_DESCRIPTION = "Password of your user."
                                                            + " We recommend that you enter it only when prompted, "
                                                            + "and not explicitly as a parameter in a properties file or the command line.";

    // User descriptor
    public static final String PARAM_SHORT_USER ="-u";
    public static final String PARAM_COMPAT_USER ="-user";
    public static final String PARAM_LONG_USER ="--user";
    public static final String PARAM_USER_DESCRIPTION = "Email or SAP ID (SCN) user name of your user";

    // Host descriptor
    public static final String PARAM_SHORT_HOST = "-h";
    public static final String PARAM_COMPAT_HOST = "-host";
    public static final String PARAM_LONG_HOST = "--host";
    public static final String PARAM_HOST_DESCRIPTION = "Region host on which you execute the command";

    // Component descriptor
    public static final String PARAM_SHORT_COMPONENT = "-c";
    public static final String PARAM_COMPAT_COMPONENT = "-component";
    public static final String PARAM_LONG_COMPONENT = "--component";
    public static final String PARAM_COMPONENT_DESCRIPTION = "Component";
    /**
     * Default value of ComponentCommand's component field when no component option is given.
     */
    public static final String DEFAULT_COMPONENT_NAME = "web";

    // Application descriptor
    public static final String PARAM_SHORT_APPLICATION = "-b";
    public static final String PARAM_COMPAT_APPLICATION = "-application";
    public static final String PARAM_LONG_APPLICATION = "--application";
    public static final String PARAM_APPLICATION_DESCRIPTION = "Name of the application you want to manage, configure, or deploy";

    // Account descriptor
    public static final String PARAM_SHORT_ACCOUNT = "-a";
    public static final String PARAM_COMPAT_ACCOUNT = "-account";
    public static final String PARAM_LONG_ACCOUNT = "--account";
    public static final String PARAM_ACCOUNT_DESCRIPTION = "Technical name of the subaccount for which you provide user and password";

    // Properties file
    public static final String PARAM_PROPERTIES = null; // <== No shortname or compatibility needed for the properties file
    public static final String PARAM_PROPERTIES_DESCRIPTION = "All command arguments can be supplied in a properties file";

    // Tenant descriptor
    public static final String PARAM_SHORT_TENANT = "-t";
    public static final String PARAM_COMPAT_TENANT = "-tenant";
    public static final String PARAM_LONG_TENANT = "--tenant";
    public static final String PARAM_TENANT_DESCRIPTION = "Tenant";

    // Help descriptor
    public static final String PARAM_SHORT_HELP = "-?";
    public static final String PARAM_COMPAT_HELP = "-help";
    public static final String PARAM_LONG_HELP = "--help";
    public static final String PARAM_LONG_HELP2 = "--?";
    public static final String PARAM_HELP_DESCRIPTION = "Help";

    // Database password descriptors
    public static final String DB_PASSWORD_STRING = "db-password";

    // Set of all confidential parameters (strings only)
    public static Set<String> CONFIDENTIAL_PARAMS;

    // Set of all confidential parameters
    public static Set<String> CONFIDENTIAL_PARAMETERS;

    // Set of all global parameters
    public static Set<String> GENERIC_PARAMS;

    static {
        Set<String> confidentialSet = new HashSet<String>();
        // These are bare names without dashes; "db-password" has no option constant of its own
        // here and appears only through these sets.
        Collections.addAll(confidentialSet, SHORT_PASSWORD_STRING, PASSWORD_STRING, DB_PASSWORD_STRING);
        CONFIDENTIAL_PARAMS = Collections.unmodifiableSet(confidentialSet);

        // A fresh set is needed because the first one now backs the unmodifiable
        // CONFIDENTIAL_PARAMS view, and adding to it would change that view.
        confidentialSet = new HashSet<String>();
        // Each of the three bare names yields two spellings, so this set ends with six entries:
        // "-p", "--p", "-password", "--password", "-db-password" and "--db-password".
        for (String param : CONFIDENTIAL_PARAMS) {
            confidentialSet.add("-" + param);
            confidentialSet.add("--" + param);
        }
        CONFIDENTIAL_PARAMETERS = Collections.unmodifiableSet(confidentialSet);

        // do not use HashSet here as the order of enumerating elements of that may be random
        // and we need a stable order of elements in the global parameters' set
        Set<String> globalParamsSet = new TreeSet<String>();
        // Seven options with three spellings each give 21 entries in natural String order; every
        // double-dash form sorts before any single-dash one because '-' precedes the letters.
        Collections.addAll(globalParamsSet, PARAM_SHORT_PASSWORD, PARAM_COMPAT_PASSWORD, PARAM_LONG_PASSWORD);
        Collections.addAll(globalParamsSet, PARAM_SHORT_USER, PARAM_COMPAT_USER, PARAM_LONG_USER);
        Collections.addAll(globalParamsSet, PARAM_SHORT_HOST, PARAM_COMPAT_HOST, PARAM_LONG_HOST);
        Collections.addAll(globalParamsSet, PARAM_SHORT_COMPONENT, PARAM_COMPAT_COMPONENT, PARAM_LONG_COMPONENT);
        Collections.addAll(globalParamsSet, PARAM_SHORT_APPLICATION, PARAM_COMPAT_APPLICATION, PARAM_LONG_APPLICATION);
        Collections.addAll(globalParamsSet, PARAM_SHORT_ACCOUNT, PARAM_COMPAT_ACCOUNT, PARAM_LONG_ACCOUNT);
        Collections.addAll(globalParamsSet, PARAM_SHORT_TENANT, PARAM_COMPAT_TENANT, PARAM_LONG_TENANT);
        GENERIC_PARAMS = Collections.unmodifiableSet(globalParamsSet);
    }
}
