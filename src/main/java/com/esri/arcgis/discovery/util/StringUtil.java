package com.esri.arcgis.discovery.util;

import java.util.Locale;

// String normalization for comparisons.
public class StringUtil {

	public enum NormalizationType { LOWER }

	// null stays null; otherwise trimmed and lower-cased.
	public static String normalize(String s, NormalizationType t) {
		// The ROOT locale keeps lower-casing the same under every default locale.
		return s == null ? null : s.trim().toLowerCase(Locale.ROOT);
	}
}
