package com.sap.jpaas.infrastructure.console.exception;

/**
 * Frontend exception - exceptions in this category should be thrown in case of 'frontend' problems.
 * <br>
 * NOTE: this exception will not trigger the command help usage by default.
 */

public class FrontendException extends HelpException {

    private static final long serialVersionUID = 1L;

    /**
     * Creates a new exception instance using the given error message and cause.
     * 
     * @param message the error message
     * @param cause the error cause.
     */
    public FrontendException(String message, Throwable cause) {
        super(message, cause);
        // Overrides the true set by HelpException; every other constructor chains here, so help
        // stays off unless setDisplayHelp is called.
        displayHelp = false;
    }

    /**
     * Constructs a new exception instance using no error message and no cause.
     */
    public FrontendException() {
        this(null, null);
    }

    /**
     * Creates a new exception instance using the given error message.
     * 
     * @param message the error message
     */
    public FrontendException(String message) {
        this(message, null);
    }

    /**
     * Creates a new exception instance using the given cause.
     * 
     * @param cause the error cause.
     */
    public FrontendException(Throwable cause) {
        this(null, cause);
    }

    /**
     * Creates a new exception instance using the given cause.
     * 
     * @param cause the error cause.
     */
    public FrontendException(Exception cause) {
        // Same effect as the Throwable form; overload resolution picks this one for Exception
        // arguments.
        this(null, cause);
    }

    /**
     * Creates a new exception instance using the given error message, cause and exit code.
     * 
     * @param message the error message
     * @param cause the error cause.
     * @param exitCode exit code of the exception. If not in the {@link ExitCode#RANGE_FRONTEND} range, the default will be
     *            used ({@value ExitCode#FRONTEND_ERROR})
     */
    public FrontendException(String message, Throwable cause, int exitCode) {
        // Starts with exitCode FRONTEND_ERROR (166) from getDefaultExitCode.
        this(message, cause);

        // Check for the valid range of the exit code.
        if (ExitCode.getRange(exitCode) == ExitCode.RANGE_FRONTEND) {
            // Codes outside 166–209 are ignored silently, e.g. 210 leaves 166 while 180 is kept.
            this.exitCode = exitCode;
        }
    }

    /**
     * Creates a new exception instance using no error message and no cause, but with the given exit code.
     * 
     * @param exitCode exit code of the exception. If not in the {@link ExitCode#RANGE_FRONTEND} range, the default will be
     *            used ({@value ExitCode#FRONTEND_ERROR})
     */
    public FrontendException(int exitCode) {
        this(null, null, exitCode);
    }

    /**
     * Creates a new exception instance using the given error message and exit code.
     * 
     * @param message the error message
     * @param exitCode exit code of the exception. If not in the {@link ExitCode#RANGE_FRONTEND} range, the default will be
     *            used ({@value ExitCode#FRONTEND_ERROR})
     */
    public FrontendException(String message, int exitCode) {
        this(message, null, exitCode);
    }

    /**
     * Creates a new exception instance using the given cause and exit code.
     * 
     * @param cause the error cause.
     * @param exitCode exit code of the exception. If not in the {@link ExitCode#RANGE_FRONTEND} range, the default will be
     *            used ({@value ExitCode#FRONTEND_ERROR})
     */
    public FrontendException(Throwable cause, int exitCode) {
        this(null, cause, exitCode);
    }

    @Override
    public int getDefaultExitCode() {
        // Called by the exitCode field initializer in CommandException during construction, before
        // any subclass instance field is set, so it must return a constant.
        return ExitCode.FRONTEND_ERROR;
    }

}
