/*
 * Unchecked exception carrying only a message; it extends RuntimeException directly, so unlike
 * CommandException it has no exit code.
 */
package com.sap.jpaas.infrastructure.console.exception;

public class SDKException extends RuntimeException{

    private static final long serialVersionUID = -2059480481488403079L;

    public SDKException(String string) {
        super(string);
    }
  
}
