/*
 * Takes the unnamed command-line arguments as properties file paths and allows at most one of
 * them.
 */
package com.sap.jpaas.infrastructure.console.command;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.ParameterException;

import java.util.List;

/**
 * Base class for commands that support properties files.
 * 
 */
public abstract class PropertiesCommand<T> extends ConsoleCommand<T> {

	@Parameter(description = CommandParameters.PARAM_PROPERTIES_DESCRIPTION)
	List<String> propertiesFiles;

	public String getPropertyFileLocation() {
		// Null means no unnamed argument was given. Two or more paths raise a ParameterException,
		// and with one path that path is returned.
		if (propertiesFiles == null) {
			return null;
		} else if (propertiesFiles.size() > 1) {
			throw new ParameterException("Multiple properties files found " + propertiesFiles.toString() +
					". Provide only one properties file");
		} else {
			return propertiesFiles.get(0);
		}
	}
}
