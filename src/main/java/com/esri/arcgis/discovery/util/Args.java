package com.esri.arcgis.discovery.util;

// Argument checks that fail with IllegalArgumentException.
public class Args {

	/**
	 * The message names the argument, for example "Argument port is null".
	 */
	public static void checkForNull(String name, Object value) {
		if (value == null) {
			throw new IllegalArgumentException("Argument " + name + " is null");
		}
	}

	// Reports the (0-based) index of the first null value.
	public static void checkForNull(Object... values) {
		// A null array itself, as in checkForNull((Object[]) null), fails with its own message.
		if (values == null) {
			throw new IllegalArgumentException("Argument array is null");
		}
		for (int i = 0; i < values.length; i++) {
			if (values[i] == null) {
				throw new IllegalArgumentException("Argument " + i + " is null");
			}
		}
	}
}
