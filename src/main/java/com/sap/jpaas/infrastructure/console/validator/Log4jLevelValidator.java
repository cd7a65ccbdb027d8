package com.sap.jpaas.infrastructure.console.validator;

import com.beust.jcommander.IParameterValidator;
import com.beust.jcommander.ParameterException;
import com.sap.jpaas.infrastructure.console.exception.ParameterValidationException;

import org.apache.log4j.Level;

/**
 * Validates a command's (case-insensitive) Log4j severity input
 *
 */
public class Log4jLevelValidator implements IParameterValidator {

    public static final String SUPPORTED_LOG_LEVELS = "OFF, ERROR, WARN, INFO, DEBUG, TRACE, ALL";

    /**
     * Input not matching OFF, ERROR, WARN, INFO, DEBUG, TRACE or ALL (case-insensitive)
     * will throw an exception
     */
    public void validate(String name, String value) throws ParameterException {

        // toLevel matches names regardless of case. A null value also falls back to DEBUG and is
        // then rejected by the check below.
        Level level = Level.toLevel(value);

        // Level.toLevel will return DEBUG by default when log-level does not match
        if (level.equals(Level.DEBUG) && !"DEBUG".equalsIgnoreCase(value)) {
            throw new ParameterValidationException(name, value, "Supported log levels: " + SUPPORTED_LOG_LEVELS + ".");
        }

    }

}
