/*
 * Wraps a console command and computes, then caches, its name, its group, the combined
 * "group:name" full name, and the version from the manifest of the JAR that loaded its class.
 * Group lookup and the static search by name both go through the manager returned by
 * ConsoleClient.getManager(). Because the full name is cached on first use, the group must be
 * settled, for example by GroupModel.addCommandModel, before getFullCommandName first runs.
 * Equality and hashing read the cached name fields directly, so they reflect only values already
 * computed.
 */
package com.sap.jpaas.infrastructure.console.model;

import com.sap.jpaas.infrastructure.console.ConsoleClient;
import com.sap.jpaas.infrastructure.console.ConsoleLogger;
import com.sap.jpaas.infrastructure.console.command.ConsoleCommand;
import com.sap.jpaas.infrastructure.console.version.VersionUtilities;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CommandModel implements Comparable<CommandModel> {
    private static final ConsoleLogger LOGGER = ConsoleLogger.getLogger(CommandModel.class);

    private ConsoleCommand<?> command;
    private String name;
    private GroupModel group;
    private String fullCommandName;
    private boolean isHidden;
    private String jarVersion;
    private String commandVersion;
    private String resourceURL;

    /**
     * Returns the first model, in the manager's iteration order, whose full or short name equals
     * commandName; returns null when none matches.
     */
    public static CommandModel getCommandModelByName(String commandName) {
        CommandModel found = null;

        Collection<CommandModel> commandModels = ConsoleClient.getManager().getCommandModels();
        for (CommandModel next : commandModels) {
            if (next.getFullCommandName().equals(commandName) || next.getName().equals(commandName)) {
                found = next;
                break;
            }
        }

        return found;
    }

    /**
     * Adds both the full and the short name of each model; the set drops duplicates, so a name
     * shared by two commands appears once.
     */
    public static Collection<String> getCommandNames(List<CommandModel> commandModels) {
        Set<String> commandNames = new HashSet<String>();
        for (CommandModel next : commandModels) {
            commandNames.add(next.getFullCommandName());
            commandNames.add(next.getName());
        }

        return commandNames;
    }

    /**
     * Works like getCommandNames but skips models whose class is marked hidden.
     */
    public static Collection<String> getVisibleCommandNames(Collection<CommandModel> commandModels) {
        Set<String> visibleCommands = new HashSet<String>();
        for (CommandModel next : commandModels) {
            if (next.isHidden()) {
                continue;
            }
            visibleCommands.add(next.getFullCommandName());
            visibleCommands.add(next.getName());
        }
        return visibleCommands;
    }

    /**
     * Null, empty and whitespace-only strings all count as empty.
     */
    private static boolean isNotEmpty(String property) {
        return property != null && !property.trim().isEmpty();
    }


    public CommandModel(ConsoleCommand<?> command) {
        this.command = command;

        Hidden hidden = command.getClass().getAnnotation(Hidden.class);
        // The command is hidden only when its class carries @Hidden with hidden() true, so
        // @Hidden(hidden = false) keeps it visible. The flag is fixed at construction.
        this.isHidden = hidden != null && hidden.hidden();
    }

    public ConsoleCommand<?> getCommand() {
        return command;
    }

    public String getName() {
        // The name is cached once a non-blank value is found; while the command's name is blank
        // this stays null and is asked again on each call.
        if (name == null) {
            if (isNotEmpty(getCommand().getName())) {
                name = getCommand().getName();
            }
        }

        return name;
    }

    public GroupModel getGroup() {
        if (group == null) {
            Map<String, GroupModel> groups = ConsoleClient.getManager().getGroups();
            if (isNotEmpty(command.getGroup())) {
                // The group name is trimmed before lookup. If no group of that name is registered,
                // group stays null and the lookup repeats on the next call.
                group = groups.get(command.getGroup().trim());
            } else {
                LOGGER.warn("Group not found for command [", name, "]. Using [", "unknown", "]");
                // A blank group in the command falls back to the shared UNKNOWN instance.
                group = GroupModel.UNKNOWN;
            }
        }

        return group;
    }

    public void setGroup(GroupModel groupModel) {
        // Replaces only the group; a fullCommandName that is already cached keeps its old prefix.
        this.group = groupModel;
    }

    public String getFullCommandName() {
        if (fullCommandName == null) {
            // For example, group "account" and name "list" give "account:list", while a group with
            // a blank name gives just "list". The result is cached, so later changes to the group
            // or name do not affect it.
            if (isNotEmpty(getGroup().getName())) {
                fullCommandName = getGroup().getName() + ":" + getName();
            } else {
                fullCommandName = getName();
            }
        }

        return fullCommandName;
    }

    public boolean isValid() {
        // A command counts as valid only if it has a non-blank name.
        return isNotEmpty(getName());
    }

    public boolean isHidden() {
        return isHidden;
    }


    public String getJarVersion() {
        // The manifest is read only when the class resource URL points inside a JAR (it contains
        // "!/"); otherwise UNKNOWN_VERSION is cached. On an IOException jarVersion stays null, so
        // the next call tries again.
        if (jarVersion == null) {
            String resourceURL = getResourceURL();
            if (resourceURL.contains("!/")) {
                try {
                    LOGGER.debug("Trying to obtain version from [", resourceURL, "] JAR file URL");
                    // Keeps the text from "file:/" up to the last "!/", which drops the "jar:"
                    // prefix and the path of the class entry inside the JAR.
                    String jarURI = resourceURL.substring(resourceURL.indexOf("file:/"));
                    jarURI = jarURI.substring(0, jarURI.lastIndexOf("!/"));
                    LOGGER.debug("Reduced URL to [", jarURI, "]");
                    jarVersion = VersionUtilities.getManifestVersion(jarURI);
                } catch (IOException ioe) {
                    LOGGER.warn(ioe, "Cannot find resource [", resourceURL, "]");
                }
            } else {
                LOGGER.debug("Cannot determine JAR version for URL [", resourceURL, "]");
                jarVersion = VersionUtilities.UNKNOWN_VERSION;
            }
        }

        return jarVersion;
    }

    private String getResourceURL() {
        if (resourceURL == null) {
            Class<?> commandClazz = command.getClass();
            String className = commandClazz.getName();
            // Asks the command class's own loader for its .class resource, so class a.b.C becomes
            // "a/b/C.class". The URL string is cached after the first call.
            resourceURL = commandClazz.getClassLoader().getResource(className.replace(".", "/")
                    + ".class").toString();
        }
        return resourceURL;
    }

    /**
     * Applies the same reduction as getJarVersion without caching the result; a URL that does not
     * point inside a JAR is returned unchanged.
     */
    public String getJarUri() {
        String resourceURL = getResourceURL();
        String jarURI = resourceURL;
        if (resourceURL.contains("!/")) {
            jarURI = resourceURL.substring(resourceURL.indexOf("file:/"));
            jarURI = jarURI.substring(0, jarURI.lastIndexOf("!/"));
        }
        return jarURI;
    }

    public String getCommandVestion() {
        // Caches getJarVersion's result; the value stays null, and is retried, while the JAR
        // version cannot be read.
        if (commandVersion == null) {
            commandVersion = getJarVersion();
        }

        return commandVersion;
    }


    @Override
    public int compareTo(CommandModel that) {
        // Orders models by full command name in natural String order, which is the order
        // GroupModel's TreeSet keeps.
        return this.getFullCommandName().compareTo(that.getFullCommandName());
    }


    @Override
    public int hashCode() {
        // Hashes the cached fullCommandName and name fields without computing them, matching
        // equals; two models whose names were never requested hash alike and are equal.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((fullCommandName == null) ? 0 : fullCommandName.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        CommandModel other = (CommandModel) obj;
        // Compares the same cached fields that hashCode reads, with null matching only null, which
        // keeps equals and hashCode consistent.
        if (fullCommandName == null) {
            if (other.fullCommandName != null)
                return false;
        } else if (!fullCommandName.equals(other.fullCommandName))
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        return true;
    }


    @Override
    public String toString() {
        // For example, this prints "[account:list], list"; calling it fills both name caches.
        return "[" + getFullCommandName() + "], " + getName();
    }
}
