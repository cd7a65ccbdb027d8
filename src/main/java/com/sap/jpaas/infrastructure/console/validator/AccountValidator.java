/*
 * JCommander validator that checks an account name with SACNameValidator and, on error, throws
 * ParameterValidationException carrying the option name, the rejected value and the validator's
 * message.
 */
package com.sap.jpaas.infrastructure.console.validator;

import com.beust.jcommander.IParameterValidator;
import com.beust.jcommander.ParameterException;
import com.sap.core.utils.infrastructure.validation.SACNameValidator;
import com.sap.core.utils.infrastructure.validation.ValidationStatus;
import com.sap.jpaas.infrastructure.console.exception.ParameterValidationException;

/**
 * Validates an account name
 *
 */
public class AccountValidator implements IParameterValidator {

    /**
     * Validate an account name.
     *
     * @throws com.beust.jcommander.ParameterException
     *             Thrown if the validation fails.
     */
    public void validate(String name, String accountName) throws ParameterException {
        ValidationStatus validationStatus = SACNameValidator.validateAccount(accountName);

        // Only an error status rejects the value; a warning status is accepted without any output.
        if (validationStatus.isError()) {
            throw new ParameterValidationException(name, accountName, validationStatus.getMessage());
        }
    }

}
