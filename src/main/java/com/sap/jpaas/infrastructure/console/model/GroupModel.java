/*
 * Keeps a named group of command models sorted by full command name, and adding a model points
 * that model back at this group. UNKNOWN is a shared instance for commands whose group is blank.
 */
package com.sap.jpaas.infrastructure.console.model;

import java.util.Collection;
import java.util.Collections;
import java.util.TreeSet;

public class GroupModel {
    public static GroupModel UNKNOWN = new GroupModel("unknown");

    private String name;

    /**
     * The TreeSet orders by CommandModel.compareTo, so a model whose full name equals one already
     * present is not added, and add returns false.
     */
    private Collection<CommandModel> commandModels = new TreeSet<CommandModel>();


    public GroupModel(String name) {
        this.name = name;
    }

    public boolean addCommandModel(CommandModel commandModel) {
        // The group is set before the add because the TreeSet insert calls compareTo, which
        // computes and caches the full name from the group.
        commandModel.setGroup(this);

        return commandModels.add(commandModel);
    }

    public Collection<CommandModel> getCommandModels() {
        // Returns a read-only view, so later adds remain visible through it.
        return Collections.unmodifiableCollection(commandModels);
    }

    public String getName() {
        return name;
    }

    public boolean isHidden() {
        // A group is hidden only when every model in it is hidden, so an empty group counts as
        // hidden.
        for (CommandModel next : commandModels) {
            if (!next.isHidden()) {
                return false;
            }
        }

        return true;
    }
}
