package com.sap.jpaas.infrastructure.console.model;

/**
 * The result of one command run, printed as structured output. Gson leaves private fields out, so
 * the fields here are package-private.
 */
public class CommandResult {

    String command;
    String argLine;
    String pid;
    String output;
    Object result;
    String errorMsg;
    String commandOutput;
    String commandErrorOutput;
    int exitCode;

    public void setCommand(String command) {
        this.command = command;
    }

    public void setArgLine(String argLine) {
        this.argLine = argLine;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getOutput() {
        return output;
    }

    public void setOutput(String output) {
        this.output = output;
    }

    /**
     * True when the command was asked for structured output.
     */
    public boolean isOutputSet() {
        return output != null;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setCommandOutput(String commandOutput) {
        this.commandOutput = commandOutput;
    }

    public void setCommandErrorOutput(String commandErrorOutput) {
        this.commandErrorOutput = commandErrorOutput;
    }

    public void setExitCode(int exitCode) {
        this.exitCode = exitCode;
    }
}
