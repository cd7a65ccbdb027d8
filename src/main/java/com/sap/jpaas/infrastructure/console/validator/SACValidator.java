package com.sap.jpaas.infrastructure.console.validator;

import com.beust.jcommander.IParameterValidator;
import com.beust.jcommander.ParameterException;
import com.sap.jpaas.infrastructure.console.exception.ParameterValidationException;

import java.util.regex.Pattern;

/**
 * Accepts only 1 to 30 characters: a lowercase letter followed by up to 29 lowercase letters or
 * digits. "app1" passes, while "1app", "App", a 31-character name or null throws
 * ParameterValidationException.
 */
public class SACValidator implements IParameterValidator {

    private static final Pattern PATTERN_ALPHANUMERIC_LOWERCASE = Pattern
            .compile("^[a-z][a-z0-9]{0,29}$");

    @Override
    public void validate(String name, String value) throws ParameterException {

        // Null is tested first because Pattern.matcher cannot take a null input.
        if ((value == null) || !PATTERN_ALPHANUMERIC_LOWERCASE.matcher(value).matches()) {
            throw new ParameterValidationException(name, value, "It must be non-empty alphanumeric, lowercase letters, starting with a letter, limited to 30 characters.");
        }
    }
}
