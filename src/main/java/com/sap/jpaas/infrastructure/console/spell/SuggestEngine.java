package com.sap.jpaas.infrastructure.console.spell;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Engine for responding to possible misspelled unknown commands.
 */
public class SuggestEngine {

	/**
	 * The engine is dependent from the chosen distance.
	 */
	private Distance<String> distance;

	/**
	 * Creates the engine with the given distance.
	 * @param distance
	 */
	public SuggestEngine(Distance<String> distance) {
		this.distance = distance;
	}

	/**
	 * Looks for possible suggestions for given incorrectly typed command.
	 * 
	 * @param unknown incorrectly typed command
	 * @param commands list with known commands
	 * @return list with possible matches 
	 */
	public List<String> didYouMean(String unknown, Collection<String> commands) {
		final Map<Double, List<String>> distanceToSuggestion = new HashMap<Double, List<String>>();
		for (String command : commands) {
			calculateDistanceAndSuggestions(unknown, distanceToSuggestion, command, null);
			int index = command.indexOf(":");
			if (index != -1) {
				calculateDistanceAndSuggestions(unknown, distanceToSuggestion, command.substring(index + 1), command);
			}
		}

		final double minDistance = Utilities.min(distanceToSuggestion.keySet().toArray(
				new Double[distanceToSuggestion.size()]));

		// Do not return suggestions if there are none with a small enough difference
		if (minDistance > (unknown.length() / 2)) {
			return Collections.emptyList();
		}
		return distanceToSuggestion.get(minDistance);
	}

	private void calculateDistanceAndSuggestions(String unknown, 
			Map<Double, List<String>> distanceToSuggestion, String knownCommand, String fullName) {
		final double dist = distance.distance(unknown, knownCommand);

		// Store each suggestion, mapped by it's distance from the user input
		List<String> suggestions = distanceToSuggestion.get(dist);
		if (suggestions == null) {
			suggestions = new ArrayList<String>();
		}
		suggestions.add(fullName != null ? fullName : knownCommand);
		distanceToSuggestion.put(dist, suggestions);
	}
}
