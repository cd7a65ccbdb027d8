/*
 * Restricts the structured output option to the values in ALLOWED_VALUES, which holds only "json";
 * StructuredOutputHelper compares against the same constant to decide whether to print JSON.
 */
package com.sap.jpaas.infrastructure.console.validator;

import com.beust.jcommander.IParameterValidator;
import com.beust.jcommander.ParameterException;
import com.sap.jpaas.infrastructure.console.exception.ParameterValidationException;

import java.util.Arrays;

/**
 * Validates structured output types supported by the console commands
 *
 */
public class StructuredOutputParameterValidator implements IParameterValidator {

    public static final String JSON = "json";

    public static final String[] ALLOWED_VALUES = {
        JSON
    };

    @Override
    public void validate(String name, String value) throws ParameterException {
        if ((value == null) || value.trim().isEmpty()) {
            throw new ParameterValidationException(name, value, "No value was specified.");
        }

        boolean isValid = false;
        for (String allowedValue : ALLOWED_VALUES) {
            // Matching is exact and case-sensitive, so "JSON" and " json" are rejected.
            if (allowedValue.equals(value)) {
                isValid = true;
                break;
            }
        }

        if (!isValid) {
            String message = null;
            // The wording switches to the plural when more than one value is allowed; with only
            // "json" the message reads Supported value is "json". once the brackets from
            // Arrays.toString are stripped.
            if (ALLOWED_VALUES.length > 1) {
                message = "Supported values are \"%s\".";
            } else {
                message = "Supported value is \"%s\".";
            }
            throw new ParameterValidationException(name, value, String.format(message,
                Arrays.toString(ALLOWED_VALUES).replace("[", "").replace("]", "")));
        }

    }

}
