package com.sap.jpaas.infrastructure.console.command;

import com.sap.jpaas.infrastructure.console.exception.CommandException;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for commands that internally make use of other commands.
 * 
 */
public abstract class CompositeCommand extends ConsoleCommand {

	/** List of all commands used by this job. */
	protected List<ConsoleCommand> commands = new ArrayList<ConsoleCommand>();

	@SuppressWarnings("unchecked")
	@Override
	public void init() throws CommandException {
		// Each child receives this command's parameter values before its own init. Every parameter
		// field of a child must exist here with identical names, or the copy throws.
		for (ConsoleCommand command : commands) {
			command.copyParameterValuesFrom(this);
			command.init();
		}
	}

	@Override
	public void run() throws CommandException {
		// Children run in list order, and the first exception stops the remaining ones. The same
		// applies to cleanup below.
		for (ConsoleCommand command : commands) {
			command.run();
		}
	}

	@Override
	public void cleanup() throws CommandException {
		for (ConsoleCommand command : commands) {
			command.cleanup();
		}

	}

}
