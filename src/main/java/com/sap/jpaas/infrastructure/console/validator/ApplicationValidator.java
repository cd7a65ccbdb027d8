/*
 * JCommander validator for application names: SACNameValidator errors become a
 * ParameterValidationException, while warnings are accepted and printed through DumpHelper. A
 * static set remembers which warning texts were printed, so each distinct text appears once per
 * JVM.
 */
package com.sap.jpaas.infrastructure.console.validator;

import com.beust.jcommander.IParameterValidator;
import com.beust.jcommander.ParameterException;
import com.sap.core.utils.infrastructure.validation.SACNameValidator;
import com.sap.core.utils.infrastructure.validation.Severity;
import com.sap.core.utils.infrastructure.validation.ValidationStatus;
import com.sap.jpaas.infrastructure.console.exception.ParameterValidationException;
import com.sap.jpaas.infrastructure.console.util.DumpHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * Validates an application name
 *
 */
public class ApplicationValidator implements IParameterValidator {

    /**
     * Shared by all instances and never cleared, so the same warning raised by a later option or
     * command in the same run is not printed again.
     */
    private static Set<String> dumpedWarnings = new HashSet<String>();

    /**
     * Validate an application name.
     *
     * @throws com.beust.jcommander.ParameterException
     *             Thrown if the validation fails.
     */
    public void validate(String name, String applicationName) throws ParameterException {

        ValidationStatus validationStatus = SACNameValidator.validateApplication(applicationName);
        String validationStatusMessage = validationStatus.getMessage();

        if (validationStatus.isError()) {
            throw new ParameterValidationException(name, applicationName, validationStatusMessage);
        } else if (validationStatus.getSeverity().equals(Severity.WARNING)) {
            // avoid showing repeated warnings
            if (dumpedWarnings.add(validationStatusMessage)) {
                // Reached only when add returned true, which means the text had not been printed
                // before.
                DumpHelper.dumpWarningMessage(validationStatusMessage);
            }
        }

    }
}
