package com.sap.jpaas.infrastructure.console.exception;

/**
 * Backend exception - exceptions in this category should be thrown in case of 'backend' problems.
 * <br>
 * NOTE: this exception will not trigger the command help usage by default.
 */
public class BackendException extends HelpException {

    private static final long serialVersionUID = 1L;

    /**
     * Creates a new exception instance using the given error message and cause.
     * 
     * @param message the error message
     * @param cause the error cause.
     */
    public BackendException(String message, Throwable cause) {
        super(message, cause);
        // Overrides the true set by HelpException; every other constructor chains here, so help
        // stays off unless setDisplayHelp is called.
        displayHelp = false;
    }

    /**
     * Constructs a new exception instance using no error message and no cause.
     */
    public BackendException() {
        this(null, null);
    }

    /**
     * Creates a new exception instance using the given error message.
     * 
     * @param message the error message
     */
    public BackendException(String message) {
        this(message, null);
    }

    /**
     * Creates a new exception instance using the given cause.
     * 
     * @param cause the error cause.
     */
    public BackendException(Throwable cause) {
        this(null, cause);
    }

    /**
     * Creates a new exception instance using the given cause.
     * 
     * @param cause the error cause.
     */
    public BackendException(Exception cause) {
        // Same effect as the Throwable form; overload resolution picks this one for Exception
        // arguments.
        this(null, cause);
    }

    /**
     * Creates a new exception instance using the given error message, cause and exit code.
     * 
     * @param message the error message
     * @param cause the error cause.
     * @param exitCode exit code of the exception. If not in the {@link ExitCode#RANGE_BACKEND} range, the default will be
     *            used ({@value ExitCode#BACKEND_ERROR})
     */
    public BackendException(String message, Throwable cause, int exitCode) {
        // Starts with exitCode BACKEND_ERROR (210) from getDefaultExitCode.
        this(message, cause);

        // Check for the valid range of the exit code.
        if (ExitCode.getRange(exitCode) == ExitCode.RANGE_BACKEND) {
            // Codes outside 210–254 are ignored silently, e.g. 40 leaves 210 while 220 is kept.
            this.exitCode = exitCode;
        }
    }

    /**
     * Creates a new exception instance using no error message and no cause, but with the given exit code.
     * 
     * @param exitCode exit code of the exception. If not in the {@link ExitCode#RANGE_BACKEND} range, the default will be
     *            used ({@value ExitCode#BACKEND_ERROR})
     */
    public BackendException(int exitCode) {
        this(null, null, exitCode);
    }

    /**
     * Creates a new exception instance using the given error message and exit code.
     * 
     * @param message the error message
     * @param exitCode exit code of the exception. If not in the {@link ExitCode#RANGE_BACKEND} range, the default will be
     *            used ({@value ExitCode#BACKEND_ERROR})
     */
    public BackendException(String message, int exitCode) {
        this(message, null, exitCode);
    }

    /**
     * Creates a new exception instance using the given cause and exit code.
     * 
     * @param cause the error cause.
     * @param exitCode exit code of the exception. If not in the {@link ExitCode#RANGE_BACKEND} range, the default will be
     *            used ({@value ExitCode#BACKEND_ERROR})
     */
    public BackendException(Throwable cause, int exitCode) {
        this(null, cause, exitCode);
    }

    @Override
    public int getDefaultExitCode() {
        // Called by the exitCode field initializer in CommandException during construction, before
        // any subclass instance field is set, so it must return a constant.
        return ExitCode.BACKEND_ERROR;
    }

}
