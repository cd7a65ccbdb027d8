package com.sap.jpaas.infrastructure.console.exception;

/**
 * Validation exception - exceptions in this category should be thrown in case of 'validation' problems, for instance in
 * case when account name validation fails.
 * <br>
 * NOTE: this exception will not trigger the command help usage by default.
 */
public class ValidationException extends HelpException {

    private static final long serialVersionUID = 1L;

    /**
     * Creates a new exception instance using the given error message and cause.
     * 
     * @param message the error message
     * @param cause the error cause.
     */
    public ValidationException(String message, Throwable cause) {
        super(message, cause);
        // Overrides the true set by HelpException; every other constructor chains here, so help
        // stays off unless setDisplayHelp is called.
        displayHelp = false;
    }

    /**
     * Constructs a new exception instance using no error message and no cause.
     */
    public ValidationException() {
        this(null, null);
    }

    /**
     * Creates a new exception instance using the given error message.
     * 
     * @param message the error message
     */
    public ValidationException(String message) {
        this(message, null);
    }

    /**
     * Creates a new exception instance using the given cause.
     * 
     * @param cause the error cause.
     */
    public ValidationException(Throwable cause) {
        this(null, cause);
    }

    /**
     * Creates a new exception instance using the given cause.
     * 
     * @param cause the error cause.
     */
    public ValidationException(Exception cause) {
        // Same effect as the Throwable form; overload resolution picks this one for Exception
        // arguments.
        this(null, cause);
    }

    /**
     * Creates a new exception instance using the given error message, cause and exit code.
     * 
     * @param message the error message
     * @param cause the error cause.
     * @param exitCode exit code of the exception. If not in the {@link ExitCode#RANGE_VALIDATION} range, the default will be
     *            used ({@value ExitCode#VALIDATION_ERROR})
     */
    public ValidationException(String message, Throwable cause, int exitCode) {
        // Starts with exitCode VALIDATION_ERROR (40) from getDefaultExitCode.
        this(message, cause);

        // Check for the valid range of the exit code.
        if (ExitCode.getRange(exitCode) == ExitCode.RANGE_VALIDATION) {
            // Codes outside 40–109 are ignored silently, e.g. MISSING_HOST_NAME (11) leaves 40
            // while VALIDATION_HOST_NAME_ERROR (41) is kept.
            this.exitCode = exitCode;
        }
    }

    /**
     * Creates a new exception instance using no error message and no cause, but with the given exit code.
     * 
     * @param exitCode exit code of the exception. If not in the {@link ExitCode#RANGE_VALIDATION} range, the default will be
     *            used ({@value ExitCode#VALIDATION_ERROR})
     */
    public ValidationException(int exitCode) {
        this(null, null, exitCode);
    }

    /**
     * Creates a new exception instance using the given error message and exit code.
     * 
     * @param message the error message
     * @param exitCode exit code of the exception. If not in the {@link ExitCode#RANGE_VALIDATION} range, the default will be
     *            used ({@value ExitCode#VALIDATION_ERROR})
     */
    public ValidationException(String message, int exitCode) {
        this(message, null, exitCode);
    }

    /**
     * Creates a new exception instance using the given cause and exit code.
     * 
     * @param cause the error cause.
     * @param exitCode exit code of the exception. If not in the {@link ExitCode#RANGE_VALIDATION} range, the default will be
     *            used ({@value ExitCode#VALIDATION_ERROR})
     */
    public ValidationException(Throwable cause, int exitCode) {
        this(null, cause, exitCode);
    }

    @Override
    public int getDefaultExitCode() {
        // Called by the exitCode field initializer in CommandException during construction, before
        // any subclass instance field is set, so it must return a constant.
        return ExitCode.VALIDATION_ERROR;
    }

}
