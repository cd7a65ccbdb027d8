package com.sap.jpaas.infrastructure.console.command;

import com.beust.jcommander.Parameter;

/**
 * Command that allows to specify a tenant in addition to all parameters
 * supported by {@link ComponentCommand}.
 */
public abstract class TenantCommand<T> extends ComponentCommand<T> {

	/**
	 * Only the short and long names are accepted. Source fields copied into this one must declare
	 * exactly these two names.
	 */
	@Parameter(names = { CommandParameters.PARAM_SHORT_TENANT, CommandParameters.PARAM_LONG_TENANT }, description = CommandParameters.PARAM_TENANT_DESCRIPTION)
	protected String tenant;

	public String getTenant() {
		return tenant;
	}
	
}
