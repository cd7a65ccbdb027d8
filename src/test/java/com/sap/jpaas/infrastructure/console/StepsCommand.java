/*
 * Test command built on CompositeCommand. Its three children do nothing but print lines, so a test
 * reading standard output can see which phases of each child ran, in what order, with which
 * message, and what follows after a step fails.
 */
package com.sap.jpaas.infrastructure.console;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.sap.jpaas.infrastructure.console.command.CompositeCommand;
import com.sap.jpaas.infrastructure.console.command.ConsoleCommand;
import com.sap.jpaas.infrastructure.console.exception.CommandException;
import com.sap.jpaas.infrastructure.console.exception.ExitCode;

/**
 * A caller's composite command of three steps, which print each phase with the message they
 * receive from it; the step named by --fail throws in run.
 */
@Parameters(commandDescription = "Runs three steps")
public class StepsCommand extends CompositeCommand {

    /**
     * The same option names are declared again in each Step, and those Step fields are the ones
     * that print and decide failure.
     */
    @Parameter(names = { "-m", "--message" }, description = "Message of the steps")
    String message;

    @Parameter(names = { "--fail" }, description = "Step that fails")
    String fail;

    public StepsCommand() {
        for (String name : new String[] { "first", "second", "third" }) {
            commands.add(new Step(name));
        }
    }

    @Override
    public String getName() {
        return "steps";
    }

    @Override
    public String getGroup() {
        return "test";
    }

    static class Step extends ConsoleCommand<Object> {

        @Parameter(names = { "-m", "--message" })
        String message;

        @Parameter(names = { "--fail" })
        String fail;

        private final String name;

        Step(String name) {
            this.name = name;
        }

        @Override
        public void init() throws CommandException {
            // With -m hi the first step prints "first init hi"; without -m the field stays null
            // and the line ends in "null".
            System.out.println(name + " init " + message);
        }

        @Override
        public void run() throws CommandException {
            System.out.println(name + " run");
            // equals on the step's own name is false for a null fail, so without --fail no step
            // throws. With --fail second, only the second step throws, with BACKEND_ERROR.
            if (name.equals(fail)) {
                throw new CommandException(name + " failed", ExitCode.BACKEND_ERROR);
            }
        }

        @Override
        public void cleanup() throws CommandException {
            System.out.println(name + " cleanup");
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getGroup() {
            return "test";
        }
    }
}
