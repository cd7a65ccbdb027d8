/*
 * Discovers annotated command classes on the classpath and keeps them as a list of command models
 * plus a map of named groups, which every later query, JCommander builder and help printer reads.
 * detectAllCommands has to run first: until it does, both fields are null, and the accessors and
 * printHelp dereference them. The private run wraps a ConsoleCommand in a timed init, then run or
 * runForStructuredOutput, then cleanup sequence. Help output either hands off to HelpUtilities for
 * one named command or lists each visible group with its visible commands and the descriptions
 * JCommander holds for them.
 */
package com.sap.jpaas.infrastructure.console;

import com.beust.jcommander.JCommander;
import com.sap.jpaas.infrastructure.console.checker.EuPolicyChecker;
import com.sap.jpaas.infrastructure.console.checker.JavaVersionChecker;
import com.sap.jpaas.infrastructure.console.command.ConsoleCommand;
import com.sap.jpaas.infrastructure.console.command.PropertiesCommand;
import com.sap.jpaas.infrastructure.console.command.RemoteCommand;
import com.sap.jpaas.infrastructure.console.exception.CommandException;
import com.sap.jpaas.infrastructure.console.help.HelpUtilities;
import com.sap.jpaas.infrastructure.console.model.CommandModel;
import com.sap.jpaas.infrastructure.console.model.GroupModel;

import eu.infomas.annotation.AnnotationDetector;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The {@link CommandManager} class responsible for (auto)detecting command
 * classes, their execution and printing help.
 */
public class CommandManager {
    /**
     * Program name shown in every usage and help line; the neo.base.command system property
     * overrides the default and is read once at class load.
     */
    public static final String PROGRAM_NAME = System.getProperty("neo.base.command", "neo");
    public static final String UNKNOWN = "unknown";

    private static final ConsoleLogger LOGGER = ConsoleLogger.getLogger(CommandManager.class);

    /**
     * Label passed to HelpUtilities for the optional trailing positional argument in usage lines.
     */
    public static final String PROPERTIES_PARAM = "properties file";

    /**
     * Set only by detectAllCommands; each call replaces both collections with what the new scan
     * reported.
     */
    private List<CommandModel> commandModels;
    /**
     * Keyed by group name; the help listing walks the key set in the iteration order of the map
     * the reporter returns.
     */
    private Map<String, GroupModel> groupModels;

    /**
     * AnnotationDetector feeds each annotated class it finds to the reporter, which builds the
     * command and group models that are then taken over here.
     */
    public void detectAllCommands() throws IOException {
        ConsoleCommandTypeReporter reporter = new ConsoleCommandTypeReporter();
        new AnnotationDetector(reporter).detect();
        commandModels = reporter.getCommandModels();
        groupModels = reporter.getGroupModels();
        LOGGER.debug("Found [", commandModels.size(), "] commands");
        LOGGER.debug("Commands ", commandModels.toString());
        LOGGER.debug("Groups ", groupModels.keySet());
    }

    public List<CommandModel> getCommandModels() {
        // The view is read-only, so callers cannot add or remove commands behind the manager's
        // back; a null list before detection makes this throw.
        return Collections.unmodifiableList(commandModels);
    }

    public Map<String, GroupModel> getGroups() {
        return Collections.unmodifiableMap(groupModels);
    }
    
    /**
     * Builds a sorted map from each visible command's jar URI to its jar version. For example,
     * visible commands a (x.jar, version 1) and b (x.jar, version 2) give {x.jar=1}. Hidden
     * commands contribute nothing.
     */
    public Map<String, String> getJarVersions(){
        Map<String, String> jarVersions = new TreeMap<String, String>();
        String jarURI;
        for (CommandModel command : getCommandModels()){
            if (!command.isHidden()){
                jarURI = command.getJarUri();
                // The test is for a null value rather than a missing key, so a jar whose first
                // command reported a null version takes the version of a later command from the
                // same jar.
                if (jarVersions.get(jarURI) == null){
                    jarVersions.put(jarURI, command.getJarVersion());
                }
            }
        }
        return jarVersions;
    }

    /**
     * Groups the full names of visible commands by jar URI, each set sorted. The keys come from
     * getJarVersions, which covers exactly the jars of visible commands, so the lookup in the
     * second loop always finds a set.
     */
    public Map<String, Set<String>> getCommandVersions(){
        Map<String, Set<String>> result = new HashMap<String, Set<String>>();
        for (String jarName : getJarVersions().keySet()){
            result.put(jarName, new TreeSet<String>());
        }
        for (CommandModel command : getCommandModels()){
            if (!command.isHidden()){
                result.get(command.getJarUri()).add(command.getFullCommandName());
            }
        }
        return result;
    }
        

    /**
     * Only PropertiesCommand implementations can name a property file; the null return tells the
     * caller not to install a default provider.
     */
    public String getPropertyFileLocation(Object command) {
        if (command instanceof PropertiesCommand) {
            return ((PropertiesCommand) command).getPropertyFileLocation();
        } else {
            LOGGER.debug("Command [", command.getClass(), "] does not support property files");
            return null;
        }
    }

    /**
     * Method runs command fetched from object.
     * 
     * @param commandName
     *            command name
     * @throws CommandException
     *            if the command is not supported
     */
    public void run(String commandName, Object command) throws CommandException {
        // The JRE check guards only this plain path; runForStructuredOutput goes straight to the
        // shared method without it.
        JavaVersionChecker.checkJREVersionCompatibility();
        run(commandName, command, false);
    }

    /**
     * Returns whatever the command's runForStructuredOutput produced; on this path EuPolicyChecker
     * is not consulted.
     */
    public Object runForStructuredOutput(String commandName, Object command) throws CommandException {
        return run(commandName, command, true);
    }

    /**
     * Shared by both public variants; the result stays null on the plain path. Objects that are
     * not ConsoleCommand instances are rejected with a CommandException carrying code 143.
     */
    private Object run(String commandName, Object command, boolean structuredOutput) {

        Object result = null;
        if (command instanceof ConsoleCommand) {
            ConsoleCommand<?> consoleCommand = (ConsoleCommand<?>) command;

            long time = 0;
            long startTime = 0;

            LOGGER.info("Starting execution of command [", commandName, "]");

            // startTime is kept for the total duration, while time is reset before each phase, so
            // each log line shows only that phase's milliseconds.
            startTime = time = System.currentTimeMillis();

            try {
                consoleCommand.init();

                LOGGER.info("Command [", commandName, "] init() finished for [",
                        System.currentTimeMillis() - time, "] ms");
                time = System.currentTimeMillis();

                if (structuredOutput) {
                    result = consoleCommand.runForStructuredOutput();
                } else {
                    if (command instanceof RemoteCommand) {
                        RemoteCommand<?> remoteCommand = (RemoteCommand<?>) command;
                        // Remote commands pass the host and user check before run; an exception
                        // here skips run but still reaches cleanup in the finally block.
                        EuPolicyChecker.checkLandscapeAndUser(remoteCommand.getHost(), remoteCommand.getUser());
                    }
                    consoleCommand.run();
                }

                LOGGER.info("Command [", commandName, "] run() finished for [",
                        System.currentTimeMillis() - time, "] ms");

            } finally {
                // cleanup runs whether init or run succeeded or threw, so resources a command
                // acquired in init are released on every path.
                time = System.currentTimeMillis();

                consoleCommand.cleanup();

                LOGGER.info("Command [", commandName, "] cleanup() finished for [",
                        System.currentTimeMillis() - time, "] ms");
            }

            // Reached only when init, run and cleanup all returned normally.
            LOGGER.info("Command [", commandName, "] finished successfully for [",
                    System.currentTimeMillis() - startTime, "] ms");
        } else {
            LOGGER.warn("Command [", command.getClass(), "] does not implement ConsoleCommand");
            throw new CommandException("Command [" + command.getClass() + "] not supported", 143);
        }

        return result;
    }

    /**
     * Get a JCommander instance configured to parse command line parameters for
     * the provided commandModel.
     * 
     * @param commandModel
     *            command model
     * @return JCommander object
     */
    public JCommander getJCommanderInstance(CommandModel commandModel) {
        return createJCommander(commandModel);
    }

    /**
     * Get a JCommander instance configured to parse command line parameters using
     * a provided list of available commands.
     * <p>
     * This instance can then be used to print help.
     * 
     * @param commands
     *            list of commands
     * @return JCommander object
     */
    public JCommander getJCommanderInstance(List<CommandModel> commands) {
        return createJCommander(commands.toArray(new CommandModel[0]));
    }

    /**
     * Each model is registered twice, under its full name and its short name, so both the grouped
     * form and the bare command name parse to the same command object.
     */
    private JCommander createJCommander(CommandModel... commandModels) {

        LOGGER.debug("Creating new JCommander instance");

        JCommander commander = new JCommander();
        commander.setProgramName(PROGRAM_NAME);

        for (CommandModel next : commandModels) {
            LOGGER.debug("Adding command [", next.getFullCommandName(), "]");
            commander.addCommand(next.getFullCommandName(), next.getCommand());

            LOGGER.debug("Adding command [", next.getName(), "]");
            commander.addCommand(next.getName(), next.getCommand());
        }
        return commander;
    }

    /**
     * Prints help information.
     * 
     * @param commander
     *            {@link JCommander} instance to help print help for the commands
     * @param command
     *            command name
     * @param errMessage
     *            error message if any
     */
    public void printHelp(JCommander commander, String command, String errMessage) {
        printHelp(commander, command, errMessage, false);
    }

    /**
     * Prints help information.
     * 
     * @param commander
     *            {@link JCommander} instance to help print help for the commands
     * @param command
     *            command name
     * @param errMessage
     *            error message if any
     * @param fullDescription
     *            when true, print usage of all command parameters
     */
    public void printHelp(JCommander commander, String command, String errMessage, boolean fullDescription) {
        // Any error message goes to stderr before either help form is printed.
        printErrorMessage(errMessage);

        if (commandModels.size() == 0) { // no commands.
            System.err.println();
            System.err.println("No commands available");
        } else {
            // Without a caller-supplied commander, one covering all detected commands is built so
            // descriptions can be looked up.
            commander = commander == null ? getJCommanderInstance(commandModels) : commander;
            // A non-empty command name gets detailed usage for that command; a null or empty name
            // gets the full listing below.
            if (command != null && command.length() != 0) {
                HelpUtilities.printUsage(commander, commandModels, command, PROGRAM_NAME,
                        CommandManager.PROPERTIES_PARAM, fullDescription);
            } else {

                System.out.println();
                System.out.println("Usage: " + PROGRAM_NAME + " [group:]command [parameters] [properties file]");
                System.out.println();
                System.out.println("Available commands:");

                for (String group : groupModels.keySet()) {
                    GroupModel groupModel = groupModels.get(group);
                    if (!groupModel.isHidden()) {
                        System.out.println();
                        System.out.println(" --- " + group + " ---");
                        Iterator<CommandModel> iterator = groupModel.getCommandModels().iterator();
                        while (iterator.hasNext()) {
                            CommandModel commandModel = iterator.next();
                            if (!commandModel.isHidden()) {
                                // print only if not hidden
                                System.out.println("  " + commandModel.getName());
                                // Descriptions are looked up by full name, which createJCommander
                                // registered; splitting on an optional carriage return before each
                                // newline gives every line of a multi-line description the same
                                // eight-space indent.
                                String description = commander.getCommandDescription(commandModel.getFullCommandName());
                                for (String line : description.split("\\r?\\n")) {
                                    System.out.println("        " + line);
                                }
                            }
                        }
                    }
                }
                System.out.println();
                System.out.println("Use \"" + PROGRAM_NAME + " help [group:]command\" to get help for a particular command");
                System.out.println();
            }
        }
    }

    /**
     * Null means nothing to report, so nothing is printed; otherwise the message is followed by a
     * blank line on stderr.
     */
    public void printErrorMessage(String errMessage) {
        if (errMessage != null) {
            System.err.println(errMessage);
            System.err.println();
        }
    }
}
