/*
 * Base for console commands whose option fields JCommander fills, plus reflective helpers that
 * read, write or copy those fields. A parameter is matched by its annotation's names array and a
 * delegate by its declared type. Every lookup walks the class and all its superclasses, so fields
 * declared here and in subclasses are found alike. CompositeCommand uses the copy to hand its own
 * parsed values to each child before calling the child's init.
 */
package com.sap.jpaas.infrastructure.console.command;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.ParametersDelegate;
import com.sap.jpaas.infrastructure.console.exception.CommandException;
import com.sap.jpaas.infrastructure.console.validator.StructuredOutputParameterValidator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * T is the type of the result returned by runForStructuredOutput.
 */
public abstract class ConsoleCommand<T> {

	@Parameter(names = { CommandParameters.PARAM_COMPAT_OUTPUT, CommandParameters.PARAM_LONG_OUTPUT }, description = CommandParameters.PARAM_OUTPUT_DESCRIPTION, validateWith = StructuredOutputParameterValidator.class, hidden = true)
	protected String output;
	
	@Parameter(names = { CommandParameters.PARAM_SHORT_HELP, CommandParameters.PARAM_COMPAT_HELP, CommandParameters.PARAM_LONG_HELP, CommandParameters.PARAM_LONG_HELP2 }, description = CommandParameters.PARAM_HELP_DESCRIPTION, hidden = true)
	protected boolean help;

	public String getOutput() {
		return output;
	}

	public abstract void init() throws CommandException;
	public abstract void run() throws CommandException;
	public abstract void cleanup() throws CommandException;
	public abstract String getName();
	public abstract String getGroup();
	/**
	 * Unless overridden, this just runs the command and returns null as the structured result.
	 */
	public T runForStructuredOutput() throws CommandException {
		run();
		
		return null;
	}

	public String getExample() {
		return null;
	}

	/**
	 * Copies the values of those command parameters from the given command that
	 * are also defined and supported by this command.
	 * 
	 * @param otherCommand
	 *            the other command to copy parameter values from
	 * @throws CommandException
	 */
	protected void copyParameterValuesFrom(ConsoleCommand<?> otherCommand) throws CommandException {
		// The loop walks this command's fields, not the source's, so each annotated field here
		// needs a counterpart in otherCommand. If one is missing, a CommandException stops the
		// copy, and fields already copied keep their new values.
		try {
			for (Field field : getAllFields(getClass())) {
				if (field.getAnnotation(Parameter.class) != null) {
					copyParameterValue(field, otherCommand);
				}
				if (field.getAnnotation(ParametersDelegate.class) != null) {
					copyParameterDelegateValue(field, otherCommand);
				}
			}
		} catch (IllegalAccessException e) {
			throw new CommandException(e);
		}
	}

	private void copyParameterValue(Field paramField, ConsoleCommand<?> otherCommand) throws IllegalAccessException,
			CommandException {
		
		// The whole names array must match, in the same order: {"-a","--all"} does not match
		// {"--all","-a"}. An unnamed main parameter has an empty array, so it matches the first
		// unnamed parameter of the source.
		String[] paramNames = paramField.getAnnotation(Parameter.class).names();
		for (Field otherField : getAllFields(otherCommand.getClass())) {
			final Parameter paramAnnotation = otherField.getAnnotation(Parameter.class);
			if (paramAnnotation == null) {
				continue;
			}

			String[] otherParamNames = paramAnnotation.names();
			if (!Arrays.equals(paramNames, otherParamNames)) {
				continue;
			}

			// Needed because the matching fields may be private or protected in classes of other
			// packages.
			otherField.setAccessible(true);
			Object paramValue = otherField.get(otherCommand);
			paramField.setAccessible(true);
			paramField.set(this, paramValue);
			// The first match wins, and a subclass's fields come before its superclass's fields.
			return;
		}
		throw new CommandException("No suitable source field in " + otherCommand.getClass().getName()
				+ " for parameter field " + paramField.getName() + " in " + this.getClass().getName() + ".");
	}

	private void copyParameterDelegateValue(Field paramField, ConsoleCommand<?> otherCommand)
			throws IllegalAccessException, CommandException {
		// Delegates match only on the exact declared type, not a subtype. Only the reference is
		// copied, so both commands then share the same delegate object.
		Class<?> delegateClass = paramField.getType();
		for (Field otherField : getAllFields(otherCommand.getClass())) {
			final ParametersDelegate paramDelegateAnnotation = otherField.getAnnotation(ParametersDelegate.class);
			if (paramDelegateAnnotation == null || !otherField.getType().equals(delegateClass)) {
				continue;
			}

			otherField.setAccessible(true);
			Object paramValue = otherField.get(otherCommand);
			paramField.setAccessible(true);
			paramField.set(this, paramValue);
			return;
		}
		throw new CommandException("No suitable source field in " + otherCommand.getClass().getName()
				+ " for parameters delegate field of type " + delegateClass.getName() + " in "
				+ this.getClass().getName() + ".");

	}

	/**
	 * Sets the parameter value for the parameter specified by the given names
	 * to the given value.
	 */
	public void setParameterValue(String[] paramNames, Object value) throws CommandException {
		try {
			// Throws CommandException when no @Parameter field has exactly these names.
			Field paramField = getFieldForParameter(paramNames);
			paramField.setAccessible(true);
			paramField.set(this, value);
		} catch (IllegalAccessException e) {
			throw new CommandException(e);
		}

	}

	/**
	 * Returns the value of the parameter specified by the given names.
	 */
	public Object getParameterValue(String[] paramNames) throws CommandException {
		try {
			Field paramField = getFieldForParameter(paramNames);
			paramField.setAccessible(true);
			return paramField.get(this);
		} catch (IllegalAccessException e) {
			throw new CommandException(e);
		}
	}

	/**
	 * Callers must pass the same names, in the same order, as the annotation's names array; the
	 * CommandParameters constants used in the annotations give exactly that.
	 */
	private Field getFieldForParameter(String[] paramNames) throws CommandException {
		for (Field field : getAllFields(getClass())) {
			final Parameter paramAnnotation = field.getAnnotation(Parameter.class);
			if (paramAnnotation == null) {
				continue;
			}
			if (Arrays.equals(paramNames, paramAnnotation.names())) {
				return field;
			}
		}
		throw new CommandException("Field for parameter " + Arrays.toString(paramNames) + " not found.");
	}

	/**
	 * Sets the value for the parameter delegate field of the given type to the
	 * given value.
	 */
	public void setParamDelegateValue(Class<?> paramDelegateClass, Object value) throws CommandException {
		try {
			final Field paramField = getFieldForParamDelegate(paramDelegateClass);
			paramField.setAccessible(true);
			paramField.set(this, value);
		} catch (IllegalAccessException e) {
			throw new CommandException(e);
		}
	}

	/**
	 * Returns the value of the parameter delegate field of the given type.
	 */
	public Object getParamDelegateValue(Class<?> paramDelegateClass) throws CommandException {
		try {
			final Field paramField = getFieldForParamDelegate(paramDelegateClass);
			paramField.setAccessible(true);
			return paramField.get(this);
		} catch (IllegalAccessException e) {
			throw new CommandException(e);
		}
	}

	private Field getFieldForParamDelegate(Class<?> paramDelegateClass) throws CommandException {
		for (Field field : getAllFields(getClass())) {
			final ParametersDelegate paramDelegateAnnotation = field.getAnnotation(ParametersDelegate.class);
			if (paramDelegateAnnotation == null) {
				continue;
			}
			if (field.getType().equals(paramDelegateClass)) {
				return field;
			}
		}
		throw new CommandException("Field for parameter delegate of type " + paramDelegateClass.getName()
				+ " not found.");
	}

	/**
	 * Gathers the declared fields of clazz and of each superclass up to Object, including private
	 * and static ones. The loop ends when getSuperclass returns null.
	 */
	private static List<Field> getAllFields(Class<?> clazz) {
		List<Field> allFields = new ArrayList<Field>();
		while (clazz != null) {
			Field[] fields = clazz.getDeclaredFields();
			allFields.addAll(Arrays.asList(fields));

			clazz = clazz.getSuperclass();
		}
		return allFields;
	}

}
