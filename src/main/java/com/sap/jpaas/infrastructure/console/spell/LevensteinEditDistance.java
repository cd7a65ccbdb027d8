package com.sap.jpaas.infrastructure.console.spell;

/**
 * The Levenshtein edit distance: the least number of inserted, deleted or replaced characters
 * that turn one name into the other.
 */
public class LevensteinEditDistance implements Distance<String> {

	@Override
	public double distance(String str1, String str2) {
		// previous holds the distances of the prefixes of str1 to str2's prefix one shorter.
		int[] previous = new int[str1.length() + 1];
		int[] current = new int[str1.length() + 1];
		for (int i = 0; i <= str1.length(); i++) {
			previous[i] = i;
		}
		for (int j = 1; j <= str2.length(); j++) {
			current[0] = j;
			for (int i = 1; i <= str1.length(); i++) {
				int replace = previous[i - 1] + (str1.charAt(i - 1) == str2.charAt(j - 1) ? 0 : 1);
				current[i] = Math.min(replace, Math.min(previous[i], current[i - 1]) + 1);
			}
			int[] swap = previous;
			previous = current;
			current = swap;
		}
		return previous[str1.length()];
	}
}
