/*
 * Returns the given password unless it is null or blank; otherwise prompts on the system console
 * and throws CommandException when there is no console or the prompt returns null.
 */
package com.sap.jpaas.infrastructure.console.checker;

import com.sap.jpaas.infrastructure.console.exception.CommandException;

import java.io.Console;
import java.util.Arrays;

public class PasswordChecker {

	public static String checkPassword(String password) throws CommandException {
		String result = null;
		if(password != null && !password.trim().isEmpty()){
			return password;
		}
		
		Console cons;
		char[] passwd;
		if ((cons = System.console()) != null
				&& (passwd = cons.readPassword("%s", "Password for your user: ")) != null) {
			result = new String(passwd);
			// Blanks the read characters once they are copied into the String.
			Arrays.fill(passwd, ' ');
		}
		else {
			throw new CommandException("Neither password supplied nor password prompt console available");
		}
		return result;
	}

}
