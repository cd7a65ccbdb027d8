/*
 * Loads a properties file once at construction and serves its values to JCommander as option
 * defaults. The constructor reads the file, rejects any key listed in
 * CommandParameters.CONFIDENTIAL_PARAMS and drops keys whose values are blank. getDefaultValueFor
 * then strips the option name's leading non-alphanumeric characters and looks up the rest,
 * trimming the value. Subclasses share the protected properties and propertyFile fields.
 */
package com.sap.jpaas.infrastructure.console;

import com.beust.jcommander.IDefaultProvider;
import com.beust.jcommander.ParameterException;
import com.sap.jpaas.infrastructure.console.command.CommandParameters;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * JCommander default provider backed by a properties file. With a null file name nothing is loaded
 * and properties stays null, so no option has a default.
 */
public class PropertyFileProvider implements IDefaultProvider {

	private Logger LOGGER = Logger.getLogger(PropertyFileProvider.class);
	protected Properties properties;
	protected File propertyFile;

	public PropertyFileProvider(String fileName) {
		LOGGER.debug("Properties file: " + fileName);
		if (fileName != null) {
			Reader reader = null;
			try {
				properties = new Properties();
				propertyFile = new File(fileName);
				reader = new BufferedReader(new FileReader(fileName));
				properties.load(reader);
				LOGGER.debug("Loaded properties file [" + fileName + "]");
			} catch (IOException e) {
				// Any read failure, including a missing file, becomes a ParameterException, and
				// the object is never built; VersionValidityChecker relies on this to detect an
				// absent status file.
				throw new ParameterException("Could not open properties file: " + fileName);
			} finally {
				IOUtils.closeQuietly(reader);
			}

			// The confidential check runs before blank removal, so a confidential key is rejected
			// even when its value is empty.
			for (String key : properties.stringPropertyNames()) {
				if (CommandParameters.CONFIDENTIAL_PARAMS.contains(key)) {
					throw new ParameterException("Template properties file contains plain text confidential data in ["
							+ key + "] option. Remove the value and use the command argument with the same name instead");
				}
				if (properties.getProperty(key).trim().isEmpty()) {
					// Removing here is allowed because stringPropertyNames returns a set that is
					// not backed by the Properties object.
					properties.remove(key);
					LOGGER.debug("Key [" + key + "] contains only whitespace characters and will be ignored");
				}
			}
		}
	}

	@Override
	public String getDefaultValueFor(String optionName) {
		int index = 0;

		// For "--password" the index stops at 2, giving "password"; a name made only of dashes
		// becomes the empty string.
		while (index < optionName.length() && !Character.isLetterOrDigit(optionName.charAt(index))) {
			index++;
		}

		optionName = optionName.substring(index); // Strip away '-'s.
		// Without a loaded file every option gets null, meaning no default.
		String value = properties != null ? properties.getProperty(optionName) : null;
		if (value != null) {
			value = value.trim();
		}
		return value;
	}
}
