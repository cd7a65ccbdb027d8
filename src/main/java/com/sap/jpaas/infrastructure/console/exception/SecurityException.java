package com.sap.jpaas.infrastructure.console.exception;

/**
 * Security exception - exceptions in this category should be thrown in case of 'security' problems, for instance in
 * case of a wrong user name or password.
 * <br>
 * NOTE: this exception will not trigger the command help usage by default.
 */
public class SecurityException extends HelpException {

    private static final long serialVersionUID = 1L;

    /**
     * Creates a new exception instance using the given error message and cause.
     * 
     * @param message the error message
     * @param cause the error cause.
     */
    public SecurityException(String message, Throwable cause) {
        super(message, cause);
        displayHelp = false;
    }

    /**
     * Creates a new exception instance using the given error message, cause and exit code.
     * 
     * @param message the error message
     * @param cause the error cause.
     * @param exitCode exit code of the exception. If not in the {@link ExitCode#RANGE_SECURITY} range, the default will be
     *            used ({@value ExitCode#WRONG_USER_NAME_OR_PASSWORD})
     */
    public SecurityException(String message, Throwable cause, int exitCode) {
        this(message, cause);

        // Check for the valid range of the exit code.
        if (ExitCode.getRange(exitCode) == ExitCode.RANGE_SECURITY) {
            this.exitCode = exitCode;
        }
    }

    @Override
    public int getDefaultExitCode() {
        return ExitCode.WRONG_USER_NAME_OR_PASSWORD;
    }

}
