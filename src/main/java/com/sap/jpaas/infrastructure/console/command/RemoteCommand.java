package com.sap.jpaas.infrastructure.console.command;

import static com.sap.jpaas.infrastructure.console.command.CommandParameters.*;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.ParameterException;
import com.sap.core.utils.infrastructure.validation.HostValidationException;
import com.sap.core.utils.infrastructure.validation.LandscapeHostValidator;
import com.sap.jpaas.infrastructure.console.checker.PasswordChecker;
import com.sap.jpaas.infrastructure.console.exception.CommandException;
import com.sap.jpaas.infrastructure.console.exception.ExitCode;
import com.sap.jpaas.infrastructure.console.exception.ValidationException;
import com.sap.jpaas.infrastructure.console.util.CheckHelper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.client.HttpClient;

/**
 * The command which performs work on behalf of specific username.
 * 
 * @param <T>
 *            the generic type
 */
public abstract class RemoteCommand<T> extends UnsecuredRemoteCommand<T> {

    @Parameter(names = { PARAM_SHORT_USER, PARAM_COMPAT_USER, PARAM_LONG_USER }, description = PARAM_USER_DESCRIPTION)
    protected String user;

    @Deprecated
    @Parameter(names = { PARAM_SHORT_PASSWORD, PARAM_COMPAT_PASSWORD, PARAM_LONG_PASSWORD }, description = PARAM_PASSWORD_DESCRIPTION)
    protected String password;

    /**
     * The password is not checked here. It is requested lazily through getPassword when an
     * authenticated client is built.
     */
    @Override
    public void init() throws CommandException {
        initWithNoPasswordCheck();
    }

    /**
     * Initializes other attributes, but does not check if a password was specified.
     */
    public void initWithNoPasswordCheck() {

        // The host and version checks run first, so a missing host fails with code 11 before a
        // missing user fails with code 14.
        super.initWithHostOnlyCheck();

        try {
            CheckHelper.checkArgSpecified(PARAM_SHORT_USER, PARAM_LONG_USER,  this.user, "Provide user name or e-mail to login to specified host");
        }
        catch (ParameterException pe) {
            throw new CommandException(pe, ExitCode.MISSING_USER_NAME);
        }
    }

    /**
     * Ask for the password if it is not provided as parameter.
     */
    @Deprecated
    public void askForPassword() {

        // ask for password only if user exists.
        if (user != null) {
            // The password is only resolved when a user is set. Otherwise the check below deals
            // with the missing password.
            password = PasswordChecker.checkPassword(password);
        }

        // fail if password is missing - skip user name. It must exist from the first step.
        CheckHelper.checkArgSpecified(PARAM_SHORT_PASSWORD, PARAM_LONG_PASSWORD, this.password);
    }

    /**
     * Gets the username.
     * 
     * @return the username.
     */
    public String getUser() {
        return user;
    }

    /**
     * Gets the password.
     * @return the password
     */
    public String getPassword() {
        // Once a password is set, later calls return it without asking again.
        if (!havePassword()) {
            askForPassword();
        }
        return password;
    }

    /**
     * Is the password already provided?
     * Calling {@link #getPassword()} would block, waiting for user input,
     * so this method instead returns whether the password is already set.
     *
     * @return true iff the password has been populated.
     */
    public boolean havePassword() {
        return password != null;
    }

    @Override
    @SuppressWarnings("resource")
    protected HttpClient getHttpClient(String alias, int socketTimeout) throws ValidationException {
        HttpClient result = null;
        try {
            // Relies on init having normalized the host to an https URL. Calling getPassword here
            // may wait for user input.
            result = LandscapeHostValidator.getHttpClient( new URL( this.host ), alias, socketTimeout, getUser(), getPassword(), true);
        } catch ( HostValidationException e ) {
            throw new ValidationException( e );
        } catch ( MalformedURLException e ) {
            throw new ValidationException( e );
        } catch ( IOException e ) {
            throw new CommandException( e );
        }
        return result;
    }
}
