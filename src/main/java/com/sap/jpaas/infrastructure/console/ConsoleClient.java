/*
 * Command-line entry point: main purges old log files, then run detects commands, works out the
 * command name, builds a JCommander for that one command, parses the arguments into it and
 * executes it. Each outcome reached in this class ends in System.exit, either through
 * printoutAndExit or directly when detection fails or the command is not found. The catch chain in
 * run and the handle methods map exceptions to messages and exit codes. When a command has an
 * output setting, System.out and System.err are redirected to static in-memory buffers while it
 * runs, and printoutAndExit restores them and prints a CommandResult holding the captured text and
 * the exit code.
 */
package com.sap.jpaas.infrastructure.console;

import com.beust.jcommander.JCommander;
import com.beust.jcommander.MissingCommandException;
import com.beust.jcommander.Parameter;
import com.beust.jcommander.ParameterDescription;
import com.beust.jcommander.ParameterException;
import com.sap.core.utils.infrastructure.validation.AuthenticationException;
import com.sap.core.utils.sdk.status.SdkRuntimeUndefinedException;
import com.sap.jpaas.infrastructure.console.command.CommandParameters;
import com.sap.jpaas.infrastructure.console.command.ConsoleCommand;
import com.sap.jpaas.infrastructure.console.command.RemoteCommand;
import com.sap.jpaas.infrastructure.console.exception.CommandException;
import com.sap.jpaas.infrastructure.console.exception.ExitCode;
import com.sap.jpaas.infrastructure.console.exception.HelpException;
import com.sap.jpaas.infrastructure.console.exception.ParameterValidationException;
import com.sap.jpaas.infrastructure.console.exception.SDKException;
import com.sap.jpaas.infrastructure.console.exception.ValidationException;
import com.sap.jpaas.infrastructure.console.model.CommandModel;
import com.sap.jpaas.infrastructure.console.model.CommandResult;
import com.sap.jpaas.infrastructure.console.util.DumpHelper;
import com.sap.jpaas.infrastructure.console.util.MessageUtils;
import com.sap.jpaas.infrastructure.console.util.StructuredOutputHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Command line interface main class: parses input arguments and displays command
 * usage information
 * <p>
 * The format of the expected command is as follows:
 * <p>
 * <b>[group:]command [parameters] [properties file]</b>
 * <ul>
 * <li><b>command</b> can be composed of the group name followed by command
 * name, separated by colon.</li>
 * <li><b>[properties file]</b> is optional.</li>
 * </ul>
 */
public class ConsoleClient {

    public static final String NEO_PROCESS_NAME = "neo.process.name";

    public static final String TOOLS_PAGE = "https://tools.{0}";

    private static final String SPACE = " ";

    private static final String MASKED_PASSWORD = "********";
    private static final ConsoleLogger LOGGER = ConsoleLogger.getLogger(ConsoleClient.class);

    /**
     * The original streams are saved at class load so printoutAndExit can restore them after
     * executeCommand redirects output.
     */
    private static PrintStream sysOut = System.out;
    private static PrintStream sysErr = System.err;

    /**
     * These buffers receive text only while System.out and System.err point at cmdOut and cmdErr;
     * printoutAndExit reads them into the result.
     */
    private static ByteArrayOutputStream cmdOutBuffer = new ByteArrayOutputStream();
    private static ByteArrayOutputStream cmdErrBuffer = new ByteArrayOutputStream();

    private static PrintStream cmdOut = new PrintStream(cmdOutBuffer);
    private static PrintStream cmdErr = new PrintStream(cmdErrBuffer);

    /**
     * The log directory is used both for purging and in the help hint; the neo.logging.location
     * property overrides the default.
     */
    private static final String LOGGING_LOCATION = System.getProperty("neo.logging.location", "./log");

    private static final CommandManager manager = new CommandManager();

    /**
     * Parsed at class load, so a non-numeric neo.logging.days value fails class initialization
     * with a NumberFormatException.
     */
    private static final int DAYS_TO_KEEP_LOGS = Integer.parseInt(System.getProperty("neo.logging.days", "30"));

    public static void main(String[] args) {
        deleteOldLogs();
        new ConsoleClient().run(args);
    }

    /**
     * Deletes plain files in the log directory last modified before now minus DAYS_TO_KEEP_LOGS
     * days; with 30, anything untouched for over 30 days goes. Subdirectories are left alone, and
     * a missing or unreadable directory makes list() return null, so nothing happens.
     */
    private static void deleteOldLogs() {
        String[] fileNames = new File(LOGGING_LOCATION).list();
        if (fileNames != null) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, DAYS_TO_KEEP_LOGS * -1);
            long purgeTime = cal.getTimeInMillis();

            for (String fileName : fileNames) {
                File currentFile = new File(LOGGING_LOCATION + File.separator + fileName);
                if (!currentFile.isDirectory()) {
                    // A failed delete is only logged and does not stop the loop.
                    if (currentFile.lastModified() < purgeTime && !currentFile.delete()) {
                        LOGGER.debug("File [", currentFile.getAbsolutePath(), "] cannot be deleted");
                    }
                }
            }
        }
    }

    /**
     * Every exception handler called below ends in System.exit, so the final printoutAndExit call
     * runs only after a command completed normally.
     */
    public void run(String[] commandLineArguments) {
        // Masking works on a copy, so the parse below gets the real values; the masked copy is
        // used only for logging and the result.
        String[] maskedCommandLineArguments = getMaskedCommandLineArguments(commandLineArguments.clone());
        // getArgLine drops index 0, so the logged line leaves out the command name: masked [cmd,
        // X, ********] with X a confidential name becomes "X ********".
        String argumentLineReadyToPrint = getArgLine(maskedCommandLineArguments);
        LOGGER.info("Arguments:   ", argumentLineReadyToPrint);

        detectCommands();

        List<CommandModel> commandModels = manager.getCommandModels();
        // This first commander knows every command and is used only to find out which one the
        // arguments name.
        JCommander commander = manager.getJCommanderInstance(commandModels);
        String commandName = null;
        CommandResult commandResult = new CommandResult();

        try {
            try {
                // A HelpException thrown inside getCommandName is not caught here and goes to the
                // outer HelpException handler with commandName still null.
                commandName = getCommandName(commander, commandLineArguments);
            } catch (MissingCommandException mce) {
                handleMissingCommandException(commandLineArguments, commander, mce);
            }

            // Help was asked for alongside other arguments, so the command name is now known and
            // the help handler can print usage for that command.
            if (askingForHelp) {
                throw new HelpException();
            }

            CommandModel commandModel = CommandModel.getCommandModelByName(commandName);
            // Exits with COMMAND_NOT_FOUND when no model or command object exists for the name, so
            // later lines can use commandModel freely.
            validateCommandModel(commander, commandName, commandModel);

            commandResult.setCommand(commandName);
            commandResult.setArgLine(argumentLineReadyToPrint);
            commandResult.setPid(System.getProperties().getProperty(NEO_PROCESS_NAME));

            // A commander holding only this command replaces the first one, so the second parse
            // validates just its parameters; the catch blocks below also receive this narrower
            // commander.
            commander = manager.getJCommanderInstance(commandModel);

            // returns null if the command does not support property files
            String location = manager.getPropertyFileLocation(commandModel.getCommand());
            if (location != null) {
                // JCommander takes values for parameters missing from the command line from the
                // default provider, here built over the command's property file.
                commander.setDefaultProvider(new PropertyFileProvider(location));
            }

            // The first parse already filled the main parameter list; it is emptied so that the
            // parse below does not add each value a second time.
            ParameterDescription mainParameter = commander.getCommands().get(commandName).getMainParameter();
            // Commands without a main parameter need no reset; setAccessible lets the reflective
            // write reach a non-public field.
            if (mainParameter != null) {
                mainParameter.getField().setAccessible(true);
                mainParameter.getField().set(mainParameter.getObject(), null);
            }

            LOGGER.debug("Parsing command line arguments ", Arrays.toString(maskedCommandLineArguments));
            // The full parse enforces required parameters and validators; failures surface as
            // ParameterException subtypes handled below.
            commander.parse(commandLineArguments);

            // The command's output setting is copied into the result; executeCommand checks the
            // same value to pick the structured path.
            commandResult.setOutput(commandModel.getCommand().getOutput());

            executeCommand(commandName, commandResult, commandModel.getCommand());

        } catch (IllegalArgumentException e) {
            handleCommandException(commandResult, new CommandException(e));
        } catch (HelpException he) {
            handleHelpException(commander, commandName, commandResult, he);
        } catch (CommandException ce) {
            handleCommandException(commandResult, ce);
        } catch (ParameterValidationException pve) {
            // The masked arguments feed the error message so confidential values are not echoed;
            // without a resolved name the first argument is used to find the command.
            if (maskedCommandLineArguments.length > 0) {
                handleParameterValidationException(maskedCommandLineArguments, commander, commandName == null ? maskedCommandLineArguments[0]
                        : commandName, commandResult, pve);
            } else {
                handleParameterException(commandResult, pve);
            }
        } catch (SDKException sdke) {
            handleSDKException(commandResult, sdke);
        } catch (ParameterException pe) {
            handleParameterException(commandResult, pe);
        } catch (AuthenticationException authe) {
            // An authentication failure is wrapped in the console's SecurityException so it exits
            // with the wrong-credentials code.
            com.sap.jpaas.infrastructure.console.exception.SecurityException se = new com.sap.jpaas.infrastructure.console.exception.SecurityException(
                    authe.getMessage(), authe, ExitCode.WRONG_USER_NAME_OR_PASSWORD);
            handleCommandException(commandResult, se);
        } catch (Exception e) {
            handleException(commandResult, e);
        }

        // Exit code OK; if output was requested, the structured result is printed first.
        printoutAndExit(commandResult, ExitCode.OK);
    }

    /**
     * Failing to scan for commands is fatal and exits with COMMAND_NOT_FOUND.
     */
    private void detectCommands() {
        try {
            manager.detectAllCommands();
        } catch (IOException e) {
            LOGGER.info(e, "Cannot detect command");
            System.exit(ExitCode.COMMAND_NOT_FOUND);
        }
    }

    /**
     * Only a ConsoleCommand with a non-null output setting takes the structured path; streams are
     * redirected before it runs and stay redirected until printoutAndExit restores them. A remote
     * command on this path must already carry a password or a ValidationException is thrown.
     */
    private void executeCommand(String commandName, CommandResult commandResult, Object commandObject) {
        if (commandObject instanceof ConsoleCommand) {
            ConsoleCommand<?> consoleCommand = (ConsoleCommand<?>) commandObject;
            if (consoleCommand.getOutput() != null) {
                System.setOut(cmdOut);
                System.setErr(cmdErr);
                if (consoleCommand instanceof RemoteCommand) {
                    if (!((RemoteCommand) consoleCommand).havePassword()) {
                        throw new ValidationException("Password should be set as command argument, " + "when using structured output!");
                    }
                }
                Object structuredOutput = manager.runForStructuredOutput(commandName, consoleCommand);
                commandResult.setResult(structuredOutput);
            } else {
                manager.run(commandName, commandObject);
            }
        } else {
            manager.run(commandName, commandObject);
        }

    }

    private void validateCommandModel(JCommander commander, String commandName, CommandModel commandModel) {
        if (commandModel == null || commandModel.getCommand() == null) { // command not found
            LOGGER.warn("Command [", commandName, "] not found");
            manager.printHelp(commander, commandName, "Command not found");
            System.exit(ExitCode.COMMAND_NOT_FOUND);
        }
    }

    /**
     * Help targets the command JCommander managed to parse, else the first raw argument; then the
     * process exits with COMMAND_NOT_FOUND.
     */
    private void handleMissingCommandException(String[] commandLineArguments, JCommander commander, MissingCommandException mce) {
        LOGGER.debug(mce, "No command to execute");
        String command = commander.getParsedCommand();
        if (command == null && commandLineArguments != null && commandLineArguments.length > 0) {
            command = commandLineArguments[0];
        }
        manager.printHelp(commander, command, mce.getMessage());
        System.exit(ExitCode.COMMAND_NOT_FOUND);
    }

    /**
     * A HelpException that asks for display prints help and exits with its own code after
     * getValidExitCode; otherwise it is reported like any other CommandException.
     */
    private void handleHelpException(JCommander commander, String commandName, CommandResult commandResult, HelpException he) {
        if (he.shouldDisplayHelp()) {
            LOGGER.debug(he, "Command requested help");
            manager.printHelp(commander, commandName, he.getMessage());
            printoutAndExit(commandResult, ExitCode.getValidExitCode(he.getExitCode()));
        } else {
            handleCommandException(commandResult, he);
        }
    }

    private void handleParameterValidationException(String[] commandLineArguments, JCommander commander, String commandName,
                                                    CommandResult commandResult, ParameterValidationException pve) {
        LOGGER.debug(pve, "Failed to validate arguments");
        // The sub-commander is looked up under the name as typed, which works for either
        // registered form; getParameterNames then adds every alias of the failing option to the
        // message.
        JCommander commandCommander = commander.getCommands().get(commandName);
        List<String> parameterNames = getParameterNames(commandCommander.getParameters(), pve);
        String message = MessageUtils.getParameterValidationErrorMessage(commandLineArguments, parameterNames, pve);
        manager.printErrorMessage(MessageUtils.getErrorMessage(new CommandException(message)).toString());
        printoutAndExit(commandResult, ExitCode.VALIDATION_ERROR);
    }

    private void handleParameterException(CommandResult commandResult, ParameterException pe) {
        LOGGER.debug(pe, "Failed to validate arguments");
        manager.printErrorMessage(MessageUtils.getErrorMessage(new CommandException(pe.getMessage())).toString());
        printoutAndExit(commandResult, ExitCode.VALIDATION_ERROR);
    }

    private void handleException(CommandResult commandResult, Exception e) {
        e.printStackTrace(System.err);
        commandResult.setErrorMsg(e.getMessage());
        printoutAndExit(commandResult, ExitCode.ERROR);
    }

    private List<String> getParameterNames(List<ParameterDescription> parameters, ParameterValidationException pve) {
        String parameterName = pve.getParameter().trim();
        List<String> names = new ArrayList<String>();
        for (ParameterDescription parameter : parameters) {
            Parameter parameterAnnotation = parameter.getField().getAnnotation(Parameter.class);
            if (Arrays.asList(parameterAnnotation.names()).contains(parameterName)) {
                Collections.addAll(names, parameterAnnotation.names());
                break;
            }
        }
        return names;
    }

    /**
     * Joins arguments from index 1 with single spaces and no trailing space: [cmd, a, b] gives "a
     * b"; zero or one argument gives an empty string.
     */
    private String getArgLine(String[] commandLineArguments) {
        StringBuilder argLine = new StringBuilder();

        for (int i = 1; i < commandLineArguments.length; i++) {
            argLine.append(commandLineArguments[i]);

            if (i < commandLineArguments.length - 1) {
                argLine.append(SPACE);
            }
        }

        return argLine.toString();
    }

    /**
     * Modifies the passed array in place and returns it. Index 0 is the command name and is
     * skipped. Each argument is lowercased before lookup, and a confidential name causes the next
     * value to be replaced and skipped, so that value is never tested as a name: [cmd, X, s] with
     * X listed becomes [cmd, X, ********]. A confidential name in last position has nothing after
     * it to mask.
     */
    private String[] getMaskedCommandLineArguments(String[] commandLineArguments) {
        for (int i = 1; i < commandLineArguments.length; i++) {
            if (CommandParameters.CONFIDENTIAL_PARAMETERS.contains(commandLineArguments[i].toLowerCase())) {
                if (commandLineArguments.length > i + 1) {
                    commandLineArguments[i + 1] = MASKED_PASSWORD;
                }
                i++;
            }
        }
        return commandLineArguments;
    }

    private void handleCommandException(CommandResult command, CommandException ce) {
        Throwable cause = ce.getCause();
        String causeMessage = cause != null ? cause.getMessage() : null;
        // An unresolvable host gets a proxy hint and exits with NETWORK_PROBLEM; because
        // printoutAndExit exits, the generic reporting below runs only for other causes.
        if (cause instanceof UnknownHostException) {
            boolean httpsProxyHostSet = System.getProperties().getProperty("https.proxyHost") != null;
            boolean httpProxyHostSet = System.getProperties().getProperty("http.proxyHost") != null;
            StringBuilder errMessage = new StringBuilder();
            errMessage.append("Host [").append(causeMessage).append("] cannot be accessed. ");

            // The message names whichever of the two proxy properties is missing; the readme hint
            // is added only when at least one is missing.
            if (!httpsProxyHostSet && !httpProxyHostSet) {
                errMessage.append("HTTP and HTTPS proxy settings not found. ");
            } else if (!httpsProxyHostSet) {
                errMessage.append("HTTPS proxy settings not found. ");
            } else if (!httpProxyHostSet) {
                errMessage.append("HTTP proxy settings not found. ");
            }
            if (!httpsProxyHostSet || !httpProxyHostSet) {
                String sdkPath = new File(System.getProperty("neo.base.location", ".")).getAbsolutePath();
                errMessage.append("Configure your proxy settings as described in the documentation (" + sdkPath + "\\readme.txt)");
            }
            LOGGER.fatal(errMessage);
            System.err.println(errMessage.toString());
            command.setErrorMsg(errMessage.toString());
            printoutAndExit(command, ExitCode.NETWORK_PROBLEM);
        } else if (cause instanceof SdkRuntimeUndefinedException && cause.getCause() == null) {
            String errMsg = "Your SDK is not supported.Upgrade your SDK via the sdk-upgrade command.";
            System.err.println(errMsg);
            command.setErrorMsg(errMsg);
            LOGGER.fatal(errMsg);
            printoutAndExit(command, ExitCode.UNSUPPORTED_SDK);
        }

        // other original message returned by exception
        String errorMessage = MessageUtils.getErrorMessage(ce);

        // Two blank lines set the error message apart from any output the command already printed.
        System.err.println();
        System.err.println();
        System.err.println(errorMessage);

        // log original error message. Could be an exception or cause.
        LOGGER.fatal(ce, errorMessage);

        // help info message
        StringBuilder helpMessage = getHelpInfoMessage();
        System.err.println(helpMessage);
        command.setErrorMsg(errorMessage.toString());
        printoutAndExit(command, ExitCode.getValidExitCode(ce.getExitCode()));
    }

    private void printoutAndExit(CommandResult commandResult, int exitCode) {
        // Streams are restored before printing so the structured result reaches the real stdout
        // rather than the capture buffer.
        if (commandResult.isOutputSet()) {
            System.setOut(sysOut);
            System.setErr(sysErr);
            commandResult.setCommandOutput(cmdOutBuffer.toString());
            commandResult.setCommandErrorOutput(cmdErrBuffer.toString());
            commandResult.setExitCode(exitCode);
            StructuredOutputHelper.printStructuredOutput(commandResult);
        }

        System.exit(exitCode);

    }

    private StringBuilder getHelpInfoMessage() {
        String loggingDir = new File(LOGGING_LOCATION).getAbsolutePath();
        return new StringBuilder("If you need help, provide the output of the command and attach the log directory [").append(loggingDir).append(
                "]");
    }

    /**
     * Set by getCommandName and read by run right after it returns, so its value only holds for
     * the current call.
     */
    private boolean askingForHelp = false;

    /**
     * No arguments raises a ParameterException with a usage hint; a help pattern as the only
     * argument raises a HelpException before any parsing. Otherwise parseWithoutValidation lets
     * JCommander pick the command without enforcing required parameters, which the second parse in
     * run does.
     */
    private String getCommandName(JCommander commander, String[] commandLineArguments) throws ParameterException {

        if (commandLineArguments.length == 0) { // no arguments
            throw new ParameterException("No arguments specified. " + DumpHelper.LINE_SEPARATOR + "For help, type: " + CommandManager.PROGRAM_NAME
                    + " help");
        }

        // ask for help case
        askingForHelp = isAskingForHelp(commandLineArguments);
        // ["--help"] alone throws here, while ["deploy", "--help"] goes on so the command name can
        // be parsed.
        if (askingForHelp && commandLineArguments.length < 2) { // proceed when more parameters
            throw new HelpException();
        }

        commander.parseWithoutValidation(commandLineArguments);
        return commander.getParsedCommand();
    }

    /**
     * Arguments are lowercased before comparison, so "/H" and "--HELP" also match.
     */
    private static final List<String> HELP_PATTERNS = new ArrayList<String>(Arrays.asList("/?", "/h", "/help", "--help", "-?", "-help", "--?"));

    public static boolean isAskingForHelp(String[] commandLineArguments) {
        for (String argument : commandLineArguments) {
            if (HELP_PATTERNS.contains(argument.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives other classes the single static manager holding the detected commands.
     */
    public static CommandManager getManager() {
        return manager;
    }

    /**
     * Prints only the exception message and exits with UNSUPPORTED_SDK.
     */
    private void handleSDKException(CommandResult commandResult, SDKException sdke) {
        LOGGER.error(sdke, new Object[0]);
        manager.printErrorMessage(sdke.getMessage());
        printoutAndExit(commandResult, ExitCode.UNSUPPORTED_SDK);
    }
}
