/*
 * Stand-in for the platform's outside utility library com.sap.core.utils, which no registry serves:
 * written from what this program calls.
 */
package com.sap.core.utils.infrastructure.validation;

/**
 * The outcome of a name validation: its severity and, unless OK, what is wrong.
 */
public class ValidationStatus {

    private final Severity severity;

    private final String message;

    public ValidationStatus(Severity severity, String message) {
        this.severity = severity;
        this.message = message;
    }

    public boolean isError() {
        return severity == Severity.ERROR;
    }

    public Severity getSeverity() {
        return severity;
    }

    public String getMessage() {
        return message;
    }
}
