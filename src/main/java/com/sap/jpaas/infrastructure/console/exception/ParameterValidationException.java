package com.sap.jpaas.infrastructure.console.exception;

import com.beust.jcommander.ParameterException;

/**
 * Thrown by the parameter validators. Keeps the name and the value of the parameter beside the
 * message, so the error can name every alias of the parameter and the value that was given.
 */
public class ParameterValidationException extends ParameterException {

    private static final long serialVersionUID = 1L;

    private final String parameter;

    private final String value;

    /**
     * Creates a new exception instance for the given parameter.
     * 
     * @param parameter the parameter name, as JCommander passes it to the validator
     * @param value the value that failed the validation
     * @param message what is wrong with the value
     */
    public ParameterValidationException(String parameter, String value, String message) {
        super(message);
        this.parameter = parameter;
        this.value = value;
    }

    public String getParameter() {
        return parameter;
    }

    public String getValue() {
        return value;
    }

}
