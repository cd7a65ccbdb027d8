/*
 * Collects console commands reported by an annotation scan. For each class carrying JCommander's
 * @Parameters, it loads the class, creates an instance through its no-arg constructor, wraps
 * ConsoleCommand instances in a CommandModel and files valid ones under a GroupModel keyed by
 * group name. Results build up in this instance and are read through the getters once scanning
 * ends. Load, construction and initialization failures are logged as warnings and the class is
 * skipped.
 */
package com.sap.jpaas.infrastructure.console;

import com.beust.jcommander.Parameters;
import com.sap.jpaas.infrastructure.console.command.ConsoleCommand;
import com.sap.jpaas.infrastructure.console.model.CommandModel;
import com.sap.jpaas.infrastructure.console.model.GroupModel;

import eu.infomas.annotation.AnnotationDetector;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ConsoleCommandTypeReporter implements AnnotationDetector.TypeReporter {
	private static final ConsoleLogger LOGGER = ConsoleLogger.getLogger(ConsoleCommandTypeReporter.class);
	/**
	 * Class names already registered, so a class reported again is not instantiated a second time;
	 * only valid commands are added.
	 */
	private final Set<String> commandNames = new HashSet<String>();

	private final List<CommandModel> commandModels = new ArrayList<CommandModel>();
	/**
	 * A TreeMap, so callers iterate groups in name order.
	 */
	private final Map<String, GroupModel> groupModels = new TreeMap<String, GroupModel>();

	public List<CommandModel> getCommandModels() {
		return commandModels;
	}

	public Map<String, GroupModel> getGroupModels() {
		return groupModels;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Class<? extends Annotation>[] annotations() {
		// Only @Parameters-annotated types are reported to this reporter.
		return new Class[] { Parameters.class };
	}

	@Override
	public void reportTypeAnnotation(Class<? extends Annotation> annotation, String className) {
		LOGGER.debug("Found command [", className, "]");
		try {
			// Class.forName also runs static initializers, so a failing one surfaces as the
			// ExceptionInInitializerError caught below.
			Class<?> clazz = Class.forName(className);

			traverse(className, clazz);

		} catch (NoClassDefFoundError ncdfe) {
			LOGGER.warn(ncdfe, "Cannot find command class [", className + "]");
		} catch (ClassNotFoundException cnfe) {
			LOGGER.warn(cnfe, "Cannot find command class [", className, "]");
		} catch (InstantiationException ie) {
			LOGGER.warn(ie, "Cannot instantiate command [", className, "]");
		} catch (IllegalAccessException iae) {
			LOGGER.warn(iae, "Command [", className, "] does not have a public constructor");
		} catch (ExceptionInInitializerError eiie) {
			LOGGER.warn(eiie, "Command [", className, "] cannot be initialized");
		}
	}

	private void traverse(String className, Class<?> clazz) throws InstantiationException, IllegalAccessException {
		if (!commandNames.contains(className)) {
			// Needs an accessible no-arg constructor, otherwise the InstantiationException or
			// IllegalAccessException propagates to the caller's handlers.
			Object obj = clazz.newInstance();
			if (obj instanceof ConsoleCommand) {
				LOGGER.debug("Obtaining command name and group for [", className, "]");
				CommandModel commandModel = new CommandModel((ConsoleCommand) obj);

				if (commandModel.isValid()) {
					processConsoleCommand(className, commandModel);
					// add only valid commands
					commandNames.add(className);
				} else {
					LOGGER.warn("Command class [", className, "] without name will be ignored.");
				}
			} else {
				LOGGER.warn("Command [", className, "] does not implement ConsoleCommand");
			}
		}
	}

	private void processConsoleCommand(String className, CommandModel commandModel) {
		// A model equal to one already collected, per CommandModel.equals, is rejected with a
		// warning instead of being added twice.
		if (!commandModels.contains(commandModel)) {
			commandModels.add(commandModel);

			// Commands whose group is null, empty or whitespace-only, such as "  ", fall into
			// GroupModel.UNKNOWN.
			GroupModel groupModel = GroupModel.UNKNOWN;
			if (commandModel.getCommand().getGroup() != null && !commandModel.getCommand().getGroup().trim().isEmpty()) {
				if (groupModels.get(commandModel.getCommand().getGroup()) == null) {
					groupModel = new GroupModel(commandModel.getCommand().getGroup());
				} else {
					groupModel = groupModels.get(commandModel.getCommand().getGroup());
				}
			}
			// Stores the group only if its name is absent, then re-reads it so the command is
			// always added to the instance held in the map.
			if (groupModels.get(groupModel.getName()) == null) {
				groupModels.put(groupModel.getName(), groupModel);
			}
			groupModel = groupModels.get(groupModel.getName());
			groupModel.addCommandModel(commandModel);
		} else {
			LOGGER.warn("Command [", commandModel.getCommand().getGroup() + ":" + commandModel.getName(), "] already exists. Ignoring class [", className, "]");
		}
	}

}
