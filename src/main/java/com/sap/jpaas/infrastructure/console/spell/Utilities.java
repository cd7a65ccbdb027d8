package com.sap.jpaas.infrastructure.console.spell;

/**
 * Helper methods of the suggest engine.
 */
public class Utilities {

	/**
	 * Returns the smallest of the values, or Double.MAX_VALUE when there are none.
	 */
	public static double min(Double[] values) {
		double min = Double.MAX_VALUE;
		for (Double value : values) {
			min = Math.min(min, value);
		}
		return min;
	}
}
