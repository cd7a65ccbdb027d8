/*
 * Stand-in for the platform's outside utility library com.sap.core.utils, which no registry serves:
 * written from what this program calls.
 */
package com.sap.core.utils.infrastructure.validation;

/**
 * The landscape host cannot be used; the message says why.
 */
public class HostValidationException extends Exception {

    private static final long serialVersionUID = 1L;

    public HostValidationException(String validationErrorMessage) {
        super(validationErrorMessage);
    }

    public String getValidationErrorMessage() {
        return getMessage();
    }
}
