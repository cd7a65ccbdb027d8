/*
 * Implements the "man" console command in the "system" group, which takes exactly one positional
 * command name. init throws CommandException for zero names or for more than one, so that run can
 * read the first element; run only reports that no man page exists for the named command.
 */
package com.sap.jpaas.infrastructure.console.help;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.sap.jpaas.infrastructure.console.command.ConsoleCommand;
import com.sap.jpaas.infrastructure.console.exception.CommandException;

import java.util.List;

@Parameters(commandDescription = "Shows the manual page of a command")
public class ManCommand extends ConsoleCommand {

    @Parameter(description = "Name of the command")
    List<String> commandNames;

    @Override
    public void init() throws CommandException {
        if (commandNames == null || commandNames.size() == 0) {
            throw new CommandException("No command name specified");
        }
        if (commandNames.size() > 1) {
            throw new CommandException("Too much arguments specified");
        }
    }

    @Override
    public void run() throws CommandException {
        // Relies on init having run first; without it, a missing or empty list would fail here.
        String commandName = commandNames.get(0);
        System.out.println("No man page found for [" + commandName + "]");
    }

    @Override
    public void cleanup() throws CommandException {
    }

    @Override
    public String getName() {
        return "man";
    }

    @Override
    public String getGroup() {
        return "system";
    }

}
