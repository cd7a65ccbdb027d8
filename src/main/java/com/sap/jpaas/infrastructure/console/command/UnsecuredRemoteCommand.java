/*
 * Base for commands that talk to a region host without credentials. init checks that a host option
 * was given, runs an SDK version validity check against that host, and then rewrites the host in
 * lowercase through HostValidator.addHttpsScheme. getHttpClient parses that stored host and builds
 * a client without user or password; RemoteCommand overrides it to pass credentials. A client
 * should therefore only be requested after init has run.
 */
package com.sap.jpaas.infrastructure.console.command;

import static com.sap.jpaas.infrastructure.console.command.CommandParameters.*;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.ParameterException;
import com.sap.core.utils.infrastructure.validation.HostValidationException;
import com.sap.core.utils.infrastructure.validation.LandscapeHostValidator;
import com.sap.core.utils.sdk.status.SDKVersionStatus;
import com.sap.core.utils.sdk.status.SdkRuntimeUndefinedException;
import com.sap.jpaas.infrastructure.console.ConsoleLogger;
import com.sap.jpaas.infrastructure.console.VersionValidityCheckProvider;
import com.sap.jpaas.infrastructure.console.exception.CommandException;
import com.sap.jpaas.infrastructure.console.exception.ExitCode;
import com.sap.jpaas.infrastructure.console.exception.ValidationException;
import com.sap.jpaas.infrastructure.console.util.CheckHelper;
import com.sap.jpaas.infrastructure.console.util.DumpHelper;
import com.sap.jpaas.infrastructure.console.validator.HostValidator;
import com.sap.jpaas.infrastructure.console.version.VersionUtilities;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.naming.ServiceUnavailableException;

import org.apache.http.client.HttpClient;

/**
 * The command which performs work on behalf of specific host.
 * 
 * @param <T>
 *            the generic type
 */
public abstract class UnsecuredRemoteCommand<T> extends PropertiesCommand<T> {
    
    /**
     * Public warning texts, both printed by performVersionValidityCheck when the SDK runtime is
     * reported as undefined.
     */
    public static final String MSG_SDK_NOT_SUPPORTED = "Your SDK is not supported."; 
    public static final String MSG_UPGRADE_SDK = "Upgrade your SDK via the sdk-upgrade command.";
    
	private static final String SDK_VERSION_APPLY_HOTFIX_MSG = 
			"Your current SDK version is \"%s\" and there is a hotfix available. It's highly recommended to update your SDK to version \"%s\".";
    private static final String NOT_SUPPORTED_SDK_VERSION_MSG =
            "Your SDK version \"%s\" is no longer supported. The latest version is \"%s\" and upgrade is"
                    + " highly recommended.";
    private static final ConsoleLogger LOGGER = ConsoleLogger.getLogger(UnsecuredRemoteCommand.class);

    @Parameter(names = { PARAM_SHORT_HOST, PARAM_COMPAT_HOST, PARAM_LONG_HOST }, 
    		description = PARAM_HOST_DESCRIPTION,
    		validateWith = HostValidator.class)
    protected String host;
    
    @Override
    public void init() throws CommandException {
        initWithHostOnlyCheck();
    }

    /**
     * Checks that a host was specified, runs the version validity check
     * and normalizes the host to an https URL.
     */
    public void initWithHostOnlyCheck() {

        try {
            CheckHelper.checkArgSpecified(PARAM_SHORT_HOST, PARAM_LONG_HOST, this.host, "Provide region host");
        }
        catch (ParameterException pe) {
            // A missing host maps to its own exit code rather than the generic JCommander failure.
            throw new CommandException(pe, ExitCode.MISSING_HOST_NAME);
        }
        
        // Runs on the host as typed, before normalization; blockingOptimizedCheck lowercases it
        // and passes it through removeHttpsScheme itself.
        performVersionValidityCheck();
        // getHttpClient later parses this stored value with new URL, so it depends on this rewrite
        // having happened.
        this.host = HostValidator.addHttpsScheme(host.toLowerCase());
    }

    /**
     * No CommandException from the check escapes this method: each one ends as a warning or a log
     * entry, and the command continues.
     */
    private void performVersionValidityCheck() {
        SDKVersionStatus status = null;
        try {
            status = blockingOptimizedCheck(this.host);
        } catch (CommandException e) {
            Throwable cause = e.getCause();
            // Only an SdkRuntimeUndefinedException with no cause of its own is reported through
            // DumpHelper warnings; other failures go only to the logger.
            if (cause != null && cause instanceof SdkRuntimeUndefinedException && cause.getCause() == null) {
                LOGGER.info("SDK runtime version is not supported.");
                DumpHelper.dumpWarningMessage(MSG_SDK_NOT_SUPPORTED);
		        DumpHelper.dumpWarningMessage(MSG_UPGRADE_SDK);
            } else if (cause != null && cause instanceof ServiceUnavailableException && !"hana.ondemand.com".equalsIgnoreCase(this.host)) {
    			LOGGER.info("There is no tools page available on host ", this.host, ". The default tools page on host ",
    					"hana.ondemand.com", " will be used instead. "
    							+ "This is expected behaviour as some hosts do not have corresponding tools pages");
    			try {
    				status = blockingOptimizedCheck("hana.ondemand.com");
                } catch (CommandException e1) {
    				// A failure of the retry is sorted the same way, and there is no further
    				// fallback.
    				cause = e1.getCause();
    				if (cause != null && cause instanceof SdkRuntimeUndefinedException && cause.getCause() == null) {
                        LOGGER.info("SDK runtime version is not supported.");
                        DumpHelper.dumpWarningMessage(MSG_SDK_NOT_SUPPORTED);
    			        DumpHelper.dumpWarningMessage(MSG_UPGRADE_SDK);
    				} else {
    					LOGGER.debug(e1, e1.getMessage());
    					LOGGER.info(
    							"Version validity check was not successful."
    									+ " This should not affect the command's execution");
    				}
    			}
    		} else {
    			LOGGER.debug(e, e.getMessage());
    			LOGGER.info(
    					"Version validity check was not successful. This should not affect the command's execution");
    		}
    	}
    	// status is null whenever no attempt succeeded, and then no result is printed.
    	if (status != null) {
    		LOGGER.info("Version validity check is completed");
    		String version = VersionUtilities.getReleaseVersion();
    		// Only NOT_SUPPORTED and HOTFIX_AVAILABLE print a warning, each naming the local
    		// release version first and the version reported by the check second; any other status
    		// is silent.
    		switch(status.getStatus()) {
    		case NOT_SUPPORTED:            
                DumpHelper.dumpWarningMessage(
                        String.format(NOT_SUPPORTED_SDK_VERSION_MSG, version, status.getSdk().getVersion()));
    			break;
    		case HOTFIX_AVAILABLE:    			
    			DumpHelper.dumpWarningMessage(
    					String.format(SDK_VERSION_APPLY_HOTFIX_MSG, version, status.getSdk().getVersion()));
    			break;
            default:
                break;

    		}
    		
    	}
	}

    /**
     * Runs an optimized version validity check. Does not print any message. Reports the results only.
     * @return the status of the version validity check.
     * @throws CommandException
     */
    private SDKVersionStatus blockingOptimizedCheck(String host) throws CommandException {
        // The caller classifies failures by the cause of any CommandException thrown from here.
        VersionValidityCheckProvider instance = new VersionValidityCheckProvider(HostValidator.removeHttpsScheme(host.toLowerCase()));
        instance.optimizedVersionValidityCheck();
        return instance.getVersionValidityCheckResult();
	}

	/**
     * Gets the host to run command on.
     * 
     * @return the host.
     */
    public String getHost() {
        return host;
    }
    
    
    @SuppressWarnings("resource")
    protected HttpClient getHttpClient() throws ValidationException {
        // Default alias "/" and socket timeout 20000, passed unchanged to the two-argument
        // overload.
        return getHttpClient("/", 20000);
    }

    @SuppressWarnings("resource")
    protected HttpClient getHttpClient(String alias, int socketTimeout) throws ValidationException {
        HttpClient result;
        try {
            // Null user and password make this client unauthenticated; RemoteCommand overrides the
            // method with the same call plus its credentials and the same exception mapping.
            result = LandscapeHostValidator.getHttpClient( new URL( this.host ), alias, socketTimeout, null, null, true);
        } catch ( HostValidationException e ) {
            // Host validation and URL parse errors both become ValidationException, while an
            // IOException becomes CommandException instead.
            throw new ValidationException( e );
        } catch ( MalformedURLException e ) {
            throw new ValidationException( e );
        } catch ( IOException e ) {
            throw new CommandException( e );
        }
        return result;
    }
}
