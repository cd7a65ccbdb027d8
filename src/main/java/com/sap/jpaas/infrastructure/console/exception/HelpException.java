package com.sap.jpaas.infrastructure.console.exception;

/**
 * Help exception - exceptions in this category should be thrown in case of the user command, or user service problems.
 * <p>
 * NOTE: this exception will trigger the command help usage by default.
 */
public class HelpException extends CommandException {

    private static final long serialVersionUID = 1L;

    /**
     * Defines if help usage should be displayed when given exception is thrown.
     */
    protected boolean displayHelp = true;

    /**
     * Creates a new exception instance using the given error message and cause.
     * 
     * @param message the error message
     * @param cause the error cause.
     */
    public HelpException(String message, Throwable cause) {
        super(message, cause);
        // Subclasses that disable help assign false after this super call returns, so their value
        // wins over this one.
        displayHelp = true;
    }

    /**
     * Constructs a new exception instance using no error message and no cause.
     */
    public HelpException() {
        this(null, null);
    }

    /**
     * Creates a new exception instance using the given error message.
     * 
     * @param message the error message
     */
    public HelpException(String message) {
        this(message, null);
    }

    /**
     * Creates a new exception instance using the given cause.
     * 
     * @param cause the error cause.
     */
    public HelpException(Throwable cause) {
        this(null, cause);
    }

    /**
     * Creates a new exception instance using the given cause.
     * 
     * @param cause the error cause.
     */
    public HelpException(Exception cause) {
        this(null, cause);
    }

    /**
     * Creates a new exception instance using the given error message, cause and exit code.
     * 
     * @param message the error message
     * @param cause the error cause.
     * @param exitCode exit code of the exception.
     */
    public HelpException(String message, Throwable cause, int exitCode) {
        this(message, cause);
        // No range check: any code replaces the default ERROR (1), unlike in the range-checked
        // subclasses.
        this.exitCode = exitCode;
    }

    /**
     * Creates a new exception instance using no error message and no cause, but with the given exit code.
     * 
     * @param exitCode exit code of the exception.
     */
    public HelpException(int exitCode) {
        this(null, null, exitCode);
    }

    /**
     * Creates a new exception instance using the given error message and exit code.
     * 
     * @param message the error message
     * @param exitCode exit code of the exception.
     */
    public HelpException(String message, int exitCode) {
        this(message, null, exitCode);
    }

    /**
     * Creates a new exception instance using the given cause and exit code.
     * 
     * @param cause the error cause.
     * @param exitCode exit code of the exception.
     */
    public HelpException(Throwable cause, int exitCode) {
        this(null, cause, exitCode);
    }

    /**
     * True by default here; BackendException, FrontendException and ValidationException start with
     * false.
     */
    public boolean shouldDisplayHelp() {
        return displayHelp;
    }

    /**
     * Lets help be turned back on for subclasses that disable it in their constructors.
     */
    public void setDisplayHelp(boolean displayHelp) {
        this.displayHelp = displayHelp;
    }

}
