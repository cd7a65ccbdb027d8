/*
 * A test command named ordered that prints subaccount/application. Its three options are sorted
 * into a target group and a connection group. @GroupsOrder lists target before connection, so help
 * shows them against alphabetical order. Subaccount and application values pass through validators
 * before run, and init and cleanup do nothing.
 */
package com.sap.jpaas.infrastructure.console;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.sap.jpaas.infrastructure.console.command.ConsoleCommand;
import com.sap.jpaas.infrastructure.console.exception.CommandException;
import com.sap.jpaas.infrastructure.console.help.ordering.Group;
import com.sap.jpaas.infrastructure.console.help.ordering.GroupsOrder;
import com.sap.jpaas.infrastructure.console.validator.AccountValidator;
import com.sap.jpaas.infrastructure.console.validator.ApplicationValidator;

/**
 * A caller's command, found by the scan on the test class path: its parameters are grouped, and
 * the groups are ordered against the alphabet.
 */
@Parameters(commandDescription = "Prints the subaccount and application")
@GroupsOrder({ "target", "connection" })
public class OrderedHelpCommand extends ConsoleCommand<Object> {

    // The only option in connection, so it gives no rank.
    @Group(group = "connection")
    @Parameter(names = { "-u", "--user" }, description = "User")
    String user;

    // Ranks 1 and 2 put --account before --application inside target.
    @Group(group = "target", rank = 1)
    @Parameter(names = { "-a", "--account" }, description = "Subaccount", validateWith = AccountValidator.class)
    String account;

    @Group(group = "target", rank = 2)
    @Parameter(names = { "-b", "--application" }, description = "Application", validateWith = ApplicationValidator.class)
    String application;

    @Override
    public void init() throws CommandException {
    }

    @Override
    public void run() throws CommandException {
        // Prints null for an option that was not given, for example account1/null.
        System.out.println(account + "/" + application);
    }

    @Override
    public void cleanup() throws CommandException {
    }

    @Override
    public String getName() {
        return "ordered";
    }

    @Override
    public String getGroup() {
        return "test";
    }
}
