/*
 * JCommander validator for component names that delegates to SACNameValidator.validateComponent
 * and rejects the value with ParameterValidationException when the status is an error.
 */
package com.sap.jpaas.infrastructure.console.validator;

import com.beust.jcommander.IParameterValidator;
import com.beust.jcommander.ParameterException;
import com.sap.core.utils.infrastructure.validation.SACNameValidator;
import com.sap.core.utils.infrastructure.validation.ValidationStatus;
import com.sap.jpaas.infrastructure.console.exception.ParameterValidationException;

/**
 * Validates a component name
 *
 */
public class ComponentValidator implements IParameterValidator {

    /**
     * Validate a component name.
     *
     * @throws com.beust.jcommander.ParameterException
     *             Thrown if the validation fails.
     */
    public void validate(String name, String componentName) throws ParameterException {
        ValidationStatus validationStatus = SACNameValidator.validateComponent(componentName);

        // Non-error statuses, warnings included, pass without output, unlike ApplicationValidator,
        // which prints warnings.
        if (validationStatus.isError()) {
            throw new ParameterValidationException(name, componentName, validationStatus.getMessage());
        }
    }

}
