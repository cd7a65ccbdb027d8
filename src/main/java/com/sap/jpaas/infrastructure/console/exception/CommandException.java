package com.sap.jpaas.infrastructure.console.exception;

/**
 * Command exception - exceptions in this category should be thrown during the command parsing and processing.
 */
public class CommandException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * The exit code of the exception. Initially initialized with the default exit code, but later can be reinitialized
     * (typically from the constructor).
     * 
     * @see #CommandException(String, Throwable, int)
     */
    protected int exitCode = getDefaultExitCode();

    /**
     * Creates a new exception instance using the given error message and cause.
     * 
     * @param message the error message
     * @param cause the error cause.
     */
    public CommandException(String message, Throwable cause) {
        // Field initializers, including exitCode = getDefaultExitCode(), run right after this
        // call, so a subclass override decides the starting code.
        super(message, cause);
    }

    /**
     * Constructs a new exception instance using no error message and no cause.
     */
    public CommandException() {
        this(null, null);
    }

    /**
     * Creates a new exception instance using the given error message.
     * 
     * @param message the error message
     */
    public CommandException(String message) {
        this(message, null);
    }

    /**
     * Creates a new exception instance using the given cause.
     * 
     * @param cause the error cause.
     */
    public CommandException(Throwable cause) {
        this(null, cause);
    }

    /**
     * Creates a new exception instance using the given cause.
     * 
     * @param cause the error cause.
     */
    public CommandException(Exception cause) {
        // Same effect as the Throwable form; overload resolution picks this one for Exception
        // arguments.
        this(null, cause);
    }

    /**
     * Creates a new exception instance using the given error message, cause and exit code.
     * 
     * @param message the error message
     * @param cause the error cause.
     * @param exitCode exit code of the exception.
     */
    public CommandException(String message, Throwable cause, int exitCode) {
        this(message, cause);
        // Set after delegation so it replaces the default; any int is accepted here, with no range
        // check.
        this.exitCode = exitCode;
    }

    /**
     * Creates a new exception instance using no error message and no cause, but with the given exit code.
     * 
     * @param exitCode exit code of the exception.
     */
    public CommandException(int exitCode) {
        this(null, null, exitCode);
    }

    /**
     * Creates a new exception instance using the given error message and exit code.
     * 
     * @param message the error message
     * @param exitCode exit code of the exception.
     */
    public CommandException(String message, int exitCode) {
        this(message, null, exitCode);
    }

    /**
     * Creates a new exception instance using the given cause and exit code.
     * 
     * @param cause the error cause.
     * @param exitCode exit code of the exception.
     */
    public CommandException(Throwable cause, int exitCode) {
        this(null, cause, exitCode);
    }

    /**
     * Gets the current exit code of the exception.
     * 
     * @return The exit code of the exception.
     */
    public int getExitCode() {
        // The value may lie outside every ExitCode range when set through a constructor;
        // ExitCode.getValidExitCode maps such values to ERROR.
        return exitCode;
    }

    /**
     * Gets the default exit code of the exception. Can be overridden by the subclasses.
     * 
     * @return The default exit code of the exception class.
     */
    public int getDefaultExitCode() {
        // Overrides are invoked while the base class is being constructed, before subclass fields
        // exist, so they must not read instance state.
        return ExitCode.ERROR;
    }

}
