/*
 * Wraps a log4j Logger so callers pass message fragments as varargs that are joined only when the
 * level is enabled, which avoids building strings for suppressed messages. Each level has an
 * overload without a Throwable that delegates with null, meaning no stack trace is logged. Every
 * factory call creates a new wrapper around the logger log4j returns for that name or class.
 */
package com.sap.jpaas.infrastructure.console;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerFactory;

public class ConsoleLogger {

	private Logger logger;

	public static ConsoleLogger getLogger(final Class<?> clazz) {
		return new ConsoleLogger(clazz);
	}

	public static ConsoleLogger getLogger(final String name) {
		return new ConsoleLogger(name);
	}

	public static ConsoleLogger getLogger(final String name, LoggerFactory factory) {
		return new ConsoleLogger(name, factory);
	}

	private ConsoleLogger(final Class<?> clazz) {
		logger = Logger.getLogger(clazz);
	}

	private ConsoleLogger(final String name) {
		logger = Logger.getLogger(name);
	}

	private ConsoleLogger(final String name, LoggerFactory factory) {
		logger = Logger.getLogger(name, factory);
	}

	public void info(Object... messages) {
		info(null, messages);
	}

	public void info(Throwable t, Object... messages) {
		if (logger.isInfoEnabled()) {
			logger.info(appendMessages(messages), t);
		}
	}

	public void debug(Object... messages) {
		debug(null, messages);
	}

	public void debug(Throwable t, Object... messages) {
		if (logger.isDebugEnabled()) {
			logger.debug(appendMessages(messages), t);
		}
	}

	public void warn(Object... messages) {
		warn(null, messages);
	}

	public void warn(Throwable t, Object... messages) {
		// log4j's Logger offers no isWarnEnabled, so the level is checked through isEnabledFor.
		if (logger.isEnabledFor(Level.WARN)) {
			logger.warn(appendMessages(messages), t);
		}
	}

	public void error(Object... messages) {
		error(null, messages);
	}

	public void error(Throwable t, Object... message) {
		if (logger.isEnabledFor(Level.ERROR)) {
			logger.error(appendMessages(message), t);
		}
	}

	public void fatal(Object... messages) {
		fatal(null, messages);
	}

	public void fatal(Throwable t, Object... messages) {
		if (logger.isEnabledFor(Level.FATAL)) {
			logger.fatal(appendMessages(messages), t);
		}
	}

	/**
	 * Fragments are appended with no separator, and a null fragment becomes "null"; e.g. ("Found
	 * command [", "a.B", "]") yields "Found command [a.B]".
	 */
	private static String appendMessages(Object... messages) {
		StringBuilder message = new StringBuilder();
		for (Object next : messages) {
			message.append(next);
		}
		return message.toString();
	}

}
