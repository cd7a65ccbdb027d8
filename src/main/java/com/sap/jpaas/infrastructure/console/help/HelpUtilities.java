/*
 * Prints usage help for one console command parsed by JCommander, or a not-found message with
 * spelling suggestions. printUsage looks up the command model and walks the command's parameter
 * descriptions, splitting each parameter's names into an ordinary or a generic list. It files the
 * joined names and the description under a GroupOrder key in one of two TreeMaps. getGroupsOrder
 * fixes each group's position: groups from a GroupsOrder annotation come first, then the remaining
 * Group-annotated groups sorted by name, and the default group last. The widest joined name list
 * is stored statically in ParameterOrder before printHelpMessage writes the description, the usage
 * line, both maps, the main parameter section and the command's example to standard output.
 */
package com.sap.jpaas.infrastructure.console.help;

import com.beust.jcommander.JCommander;
import com.beust.jcommander.Parameter;
import com.beust.jcommander.ParameterDescription;
import com.sap.jpaas.infrastructure.console.command.CommandParameters;
import com.sap.jpaas.infrastructure.console.help.ordering.Group;
import com.sap.jpaas.infrastructure.console.help.ordering.GroupOrder;
import com.sap.jpaas.infrastructure.console.help.ordering.GroupsOrder;
import com.sap.jpaas.infrastructure.console.help.ordering.ParameterOrder;
import com.sap.jpaas.infrastructure.console.model.CommandModel;
import com.sap.jpaas.infrastructure.console.spell.LevensteinEditDistance;
import com.sap.jpaas.infrastructure.console.spell.SuggestEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class HelpUtilities {

    /**
     * Header pattern for every section separator; %s receives a section title or, for parameter
     * groups, the GroupOrder itself.
     */
    static final String LINE_SEPARATOR_FORMATTER = "  --- %s ---";

    /**
     * Splits JCommander's comma-joined names and absorbs spaces around each comma, so "-a, --all"
     * gives "-a" and "--all".
     */
    private final static String SPLIT_STRING = "\\s*,\\s*";

    /**
     * Built once and shared by all calls; it ranks candidate command names by Levenshtein edit
     * distance for the did-you-mean list.
     */
    private static final SuggestEngine suggestEngine = new SuggestEngine(new LevensteinEditDistance());

    public static void printUsage(JCommander commander, List<CommandModel> commandModels, String commandName, String programName, String propertiesParam, boolean allParameters) {
        CommandModel commandModel = CommandModel.getCommandModelByName(commandName);
        // Unknown and hidden commands both take the not-found path and print nothing else.
        if (commandModel == null || commandModel.isHidden()) {
            printCommandNotFoundMessage(commandModels, commandName);
            return;
        }

        // The command's own sub-commander holds its parameter descriptions and its main parameter
        // description.
        JCommander cmdCommander = commander.getCommands().get(commandName);

        List<ParameterDescription> parameters = cmdCommander.getParameters();
        List<GroupOrder> groupsOrder = getGroupsOrder(parameters);

        // Keys are kept sorted by GroupOrder's ordering, so groups print in the sequence computed
        // by getGroupsOrder; generic parameters are kept apart so they can print under their own
        // header.
        Map<GroupOrder, List<ParameterOrder>> parameterInfo = new TreeMap<GroupOrder, List<ParameterOrder>>();
        Map<GroupOrder, List<ParameterOrder>> genericParameterInfo = new TreeMap<GroupOrder, List<ParameterOrder>>();
        int maxParameterLength = 0;
        for (ParameterDescription parameterDescription : parameters) {
            Parameter parameterAnnotation = parameterDescription.getField().getAnnotation(Parameter.class);
            if (parameterAnnotation.hidden() && !allParameters) {
                continue;
            }

            List<String> parametersList = new ArrayList<String>();
            List<String> genericParametersList = new ArrayList<String>();
            fillParametersLists(parameterDescription, parametersList, genericParametersList);

            Group groupAnnotation = parameterDescription.getField().getAnnotation(Group.class);

            // fillParametersLists puts all listable names of a parameter into one list only; if
            // none of its names qualifies, both lists stay empty and the parameter is not printed.
            if (parametersList.size() != 0) {
                String concatenatedParamList = getConcatenatedParamList(parametersList);

                putParameterInfo(parameterInfo, groupsOrder, concatenatedParamList, parameterDescription.getDescription(), groupAnnotation);

                // The width is the maximum over both maps, so one column width serves ordinary and
                // generic sections alike; for example, "-a, --all" counts 9.
                maxParameterLength = Math.max(maxParameterLength, concatenatedParamList.length());
            }

            if (genericParametersList.size() != 0) {
                String concatenatedParamList = getConcatenatedParamList(genericParametersList);

                putParameterInfo(genericParameterInfo, groupsOrder, concatenatedParamList, parameterDescription.getDescription(), groupAnnotation);

                maxParameterLength = Math.max(maxParameterLength, concatenatedParamList.length());
            }
        }

        // The width is stored statically in ParameterOrder before any entry is printed, so every
        // entry of this call sees the same value.
        ParameterOrder.setParameterFormatStringMaxLength(maxParameterLength);

        printHelpMessage(cmdCommander, commandModels, commandName, commander.getCommandDescription(commandName), programName, parameterInfo, genericParameterInfo);
    }

    /**
     * Example: an annotation value {"io"} and Group-annotated groups "net" and "auth" give io=0,
     * auth=1, net=2 and then default=3; with no parameters the result is just the default group
     * with order 0.
     */
    private static List<GroupOrder> getGroupsOrder(List<ParameterDescription> parameters) {
        List<GroupOrder> groupsOrder = new ArrayList<GroupOrder>();
        List<String> allDefinedGroups = null;
        GroupsOrder groupsOrderAnnotation = null;
        if (!parameters.isEmpty()) {
            for (ParameterDescription parameter : parameters) {
                if (parameter == null) {
                    continue;
                }
                // Only the first parameter whose owning object's class carries GroupsOrder is
                // used; the classes of later parameters are not consulted.
                groupsOrderAnnotation = parameter.getObject().getClass().getAnnotation(GroupsOrder.class);
                if (groupsOrderAnnotation != null) {
                    break;
                }
            }
            // Each annotated parameter contributes its group, so duplicates remain here;
            // addMissingGroups adds a name only when contains finds no equal entry.
            allDefinedGroups = findAllDefinedGroups(parameters);
            Collections.sort(allDefinedGroups);
        }
        int order = 0;
        if (groupsOrderAnnotation != null) {
            for (String group : groupsOrderAnnotation.value()) {
                groupsOrder.add(new GroupOrder(group, order++));
            }
        }
        addMissingGroups(groupsOrder, allDefinedGroups, order);
        // The default group is always appended last, with order equal to the list size, giving it
        // the highest order.
        groupsOrder.add(new GroupOrder(Group.DEFAULT_GROUP, groupsOrder.size()));

        return groupsOrder;
    }

    /**
     * New groups continue numbering from currentOrder, after the annotation's groups; a null list,
     * which occurs when there are no parameters, adds nothing.
     */
    private static void addMissingGroups(List<GroupOrder> groupsOrder, List<String> allDefinedGroups, int currentOrder) {
        if (allDefinedGroups != null) {
            for (String group : allDefinedGroups) {
                if (!groupsOrder.contains(new GroupOrder(group))) {
                    groupsOrder.add(new GroupOrder(group, currentOrder++));
                }
            }
        }
    }

    /**
     * Collects one entry per Group-annotated parameter, duplicates included, in parameter order.
     */
    private static List<String> findAllDefinedGroups(List<ParameterDescription> parameters) {
        List<String> allDefinedGroups = new ArrayList<String>();

        for (ParameterDescription parameter : parameters) {
            Group groupAnnotation = parameter.getField().getAnnotation(Group.class);
            if (groupAnnotation != null) {
                allDefinedGroups.add(groupAnnotation.group());
            }

        }
        return allDefinedGroups;
    }

    /**
     * A parameter counts as generic only if every one of its names is in
     * CommandParameters.GENERIC_PARAMS; its listable names then all go to genericParameters,
     * otherwise all go to parameters.
     */
    private static void fillParametersLists(ParameterDescription parameterDescription, List<String> parameters, List<String> genericParameters) {
        String parameterName = parameterDescription.getNames();
        String[] parameterNames = parameterName.split(SPLIT_STRING);

        boolean areGenericParams = true;
        for (String paramName : parameterNames) {
            paramName = paramName.trim();
            // Because of &=, a single non-generic alias makes the whole parameter ordinary: with
            // names "-x, --host" where only --host is generic, it is listed with the ordinary
            // parameters.
            areGenericParams &= CommandParameters.GENERIC_PARAMS.contains(paramName);
        }

        for (String paramName : parameterNames) {
            paramName = paramName.trim();

            // only long options and single-letter short options are listed
            if (!paramName.startsWith("--") && (!paramName.startsWith("-") || paramName.length() != 2)) {
                continue;
            }

            if (areGenericParams) {
                genericParameters.add(paramName);
            } else {
                parameters.add(paramName);
            }
        }
    }

    /**
     * Joins the names by List.toString and strips the surrounding brackets: [-a, --all] becomes
     * "-a, --all".
     */
    private static String getConcatenatedParamList(List<String> parametersList) {
        String concatenatedParameterList = parametersList.toString();
        concatenatedParameterList = concatenatedParameterList.substring(1, concatenatedParameterList.length() - 1);
        return concatenatedParameterList;
    }

    /**
     * Appends to the group's list and creates that list on first use; order within the list is
     * settled later by sorting at print time.
     */
    private static void putParameterInfo(Map<GroupOrder, List<ParameterOrder>> parameterInfo, List<GroupOrder> groupsOrder, String parameterList, String description, Group annotation) {
        GroupOrder groupOrder = getGroupOrder(groupsOrder, annotation);

        if (!parameterInfo.containsKey(groupOrder)) {
            parameterInfo.put(groupOrder, new ArrayList<ParameterOrder>());
        }

        // The entry's rank comes from the Group annotation, or Group.DEFAULT_RANK when the field
        // has none.
        parameterInfo.get(groupOrder).add(new ParameterOrder(parameterList, description, getOrder(annotation)));
    }

    /**
     * Rebuilds the key with the group's index in groupsOrder as its order; because getGroupsOrder
     * numbers entries 0, 1, 2 and so on in list order, the index matches the order assigned there.
     */
    private static GroupOrder getGroupOrder(List<GroupOrder> groupsOrder, Group annotation) {
        String group = getGroup(annotation);

        int order = groupsOrder.indexOf(new GroupOrder(group));
        return new GroupOrder(group, order);
    }

    private static String getGroup(Group annotation) {
        return annotation != null ? annotation.group() : Group.DEFAULT_GROUP;
    }

    private static int getOrder(Group annotation) {
        return annotation != null ? annotation.rank() : Group.DEFAULT_RANK;
    }

    private static void printHelpMessage(JCommander commander, List<CommandModel> commandModels, String commandName, String commandDescription, String programName,
            Map<GroupOrder, List<ParameterOrder>> parameterInfo,
            Map<GroupOrder, List<ParameterOrder>> genericParameterInfo) {
        // The model is looked up again by name; printUsage has already returned for a null model
        // before calling here.
        CommandModel commandModel = CommandModel.getCommandModelByName(commandName);
        if (commandModel.isHidden()) {
            printCommandNotFoundMessage(commandModels, commandName);
        } else {
            System.out.println(commandDescription);
            System.out.println();
            System.out.println("Usage: " + programName + " " + commandName + " [parameters]");
            // Ordinary parameters print without a section header, while generic ones get a
            // "generic parameters" separator, and only when any exist.
            printParametersInfo(parameterInfo);
            printParametersInfo(genericParameterInfo, String.format(LINE_SEPARATOR_FORMATTER, "generic parameters"));
            // The positional main parameter is shown as a "properties file" section, printed only
            // when its description is non-empty.
            String mainParamDescription = commander.getMainParameterDescription();
            if (mainParamDescription != null && mainParamDescription.length() > 0) {
                System.out.println();
                System.out.println(String.format(LINE_SEPARATOR_FORMATTER, "properties file"));
                System.out.println("   " + mainParamDescription);
            }
            // The example section is printed only when the command supplies a non-empty example.
            String commandExample = commandModel.getCommand().getExample();
            if (commandExample != null && !commandExample.isEmpty()) {
                System.out.println();
                System.out.println(String.format(LINE_SEPARATOR_FORMATTER, "example"));
                System.out.println(commandExample);
            }
            System.out.println();
        }
    }

    /**
     * Prints a blank line and the given header before the groups, and prints nothing at all for an
     * empty map.
     */
    private static void printParametersInfo(Map<GroupOrder, List<ParameterOrder>> parameters, String group) {
        if (!parameters.isEmpty()) {
            System.out.println();
            System.out.println(group);
            printParametersInfo(parameters);
        }
    }

    private static void printParametersInfo(Map<GroupOrder, List<ParameterOrder>> parameterInfo) {
        boolean defaultGroup;
        if (!parameterInfo.isEmpty()) {
            for (GroupOrder groupOrder : parameterInfo.keySet()) {
                List<ParameterOrder> groupParameters = parameterInfo.get(groupOrder);
                // Sorts each group's list in place by ParameterOrder's ordering just before
                // printing it.
                Collections.sort(groupParameters);

                // The default group prints without a header or trailing blank line, so its
                // parameters directly follow whatever came before.
                defaultGroup = groupOrder.getGroup().equals(Group.DEFAULT_GROUP);
                if (!defaultGroup) {
                    System.out.println(String.format(LINE_SEPARATOR_FORMATTER, groupOrder));
                }
                for (ParameterOrder parameter : groupParameters) {
                    System.out.println(parameter);
                }
                if (!defaultGroup) {
                    System.out.println();
                }
            }
        }
    }

    /**
     * Writes to standard error; the did-you-mean block appears only when the engine returns at
     * least one name from the visible command names.
     */
    private static void printCommandNotFoundMessage(List<CommandModel> commandModels, String commandName) {
        System.err.println();
        System.err.println("Command [" + commandName + "] not found");
        List<String> suggestions = suggestEngine.didYouMean(commandName, CommandModel.getVisibleCommandNames(commandModels));
        if (suggestions.size() > 0) {
            System.err.println();
            System.err.println("Did you mean one of these?");
            for (String suggestion : suggestions) {
                System.err.println("\t" + suggestion);
            }
        }
        System.err.println();
    }

}
