package com.sap.jpaas.infrastructure.console.command;

import static com.sap.jpaas.infrastructure.console.command.CommandParameters.*;

import com.beust.jcommander.Parameter;
import com.sap.jpaas.infrastructure.console.validator.AccountValidator;

/**
 * Adds the subaccount option, checked by AccountValidator, on top of the host and user options of
 * RemoteCommand.
 */
public abstract class AccountCommand<T> extends RemoteCommand<T> {

    /** Technical name of the subaccount. */
    @Parameter(names = { PARAM_SHORT_ACCOUNT, PARAM_COMPAT_ACCOUNT, PARAM_LONG_ACCOUNT },
                description = PARAM_ACCOUNT_DESCRIPTION,
                validateWith = AccountValidator.class)
    protected String account;

    /**
     * Returns the account. May be {@code null}.
     * 
     * @return the name of the account, or {@code null} if the
     *           account has not been set.
     */
    public String getAccount() {
        return account;
    }

}
