package com.sap.jpaas.infrastructure.console.spell;

/**
 * Defines possible misspelled commands
 */
public interface Distance<T> {

	/**
	 * This method computes the "distance" between given potentially correct name
	 * and potentially valid command name.
	 * 
	 * @param str1 unknown command
	 * @param str2 known command name
	 * @return the "distance"
	 */
	double distance(T str1, T str2);
}
