/*
 * Implements the "help" console command in the "system" group. It takes the first positional name,
 * if one was given, and passes it along with the hidden --all flag to the shared command manager's
 * printHelp, with null for the other two arguments; init and cleanup do nothing.
 */
package com.sap.jpaas.infrastructure.console.help;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.sap.jpaas.infrastructure.console.CommandManager;
import com.sap.jpaas.infrastructure.console.ConsoleClient;
import com.sap.jpaas.infrastructure.console.command.ConsoleCommand;
import com.sap.jpaas.infrastructure.console.exception.CommandException;

import java.util.List;

@Parameters(commandDescription = "Command line arguments help")
public class HelpCommand extends ConsoleCommand {

    @Parameter(description = "Name of the command")
    List<String> commandNames;
    @Parameter(names = {"-a", "--all"}, description = "Show all arguments", hidden = true)
    boolean all = false;

    @Override
    public void init() throws CommandException {
    }

    @Override
    public void run() throws CommandException {
        String commandName = null;
        // Names after the first are ignored, and when none is given commandName stays null, so
        // printHelp receives null for it.
        if (commandNames != null && commandNames.size() != 0) {
            commandName = commandNames.get(0);
        }

        CommandManager manager = ConsoleClient.getManager();
        manager.printHelp(null, commandName, null, all);
    }

    @Override
    public void cleanup() throws CommandException {
    }

    @Override
    public String getName() {
        return "help";
    }

    @Override
    public String getGroup() {
        return "system";
    }

}
