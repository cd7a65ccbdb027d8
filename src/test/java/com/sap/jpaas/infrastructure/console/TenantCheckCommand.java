package com.sap.jpaas.infrastructure.console;

import com.beust.jcommander.Parameters;
import com.sap.jpaas.infrastructure.console.command.TenantCommand;
import com.sap.jpaas.infrastructure.console.exception.CommandException;
import com.sap.jpaas.infrastructure.console.util.DumpHelper;
import com.sap.jpaas.infrastructure.console.validator.HostValidator;

/**
 * A caller's command, built into the SDK's tools/lib by LandscapeIT: it prints its tenant and asks
 * for the SDK's version status on its host's landscape.
 */
@Parameters(commandDescription = "Prints the tenant and the SDK's version status")
public class TenantCheckCommand extends TenantCommand<Object> {

    @Override
    public void run() throws CommandException {
        DumpHelper.dumpKeyValue("Tenant", getTenant());
        VersionValidityCheckerUtilities.performVersionValidityCheck(HostValidator.removeHttpsScheme(getHost()), this);
    }

    @Override
    public void cleanup() throws CommandException {
    }

    @Override
    public String getName() {
        return "tenant-check";
    }

    @Override
    public String getGroup() {
        return "test";
    }
}
