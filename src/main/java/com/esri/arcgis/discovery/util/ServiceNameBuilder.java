package com.esri.arcgis.discovery.util;

// Builds fully qualified service names.
public class ServiceNameBuilder {

	// folder.name.type, leaving out null or empty parts.
	public static String buildFQServiceName(String folder, String name, String type) {
		StringBuilder sb = new StringBuilder();
		// For example, (null, "Roads", "MapServer") gives "Roads.MapServer", and ("Maps", "Roads",
		// "MapServer") gives "Maps.Roads.MapServer".
		for (String part : new String[] { folder, name, type }) {
			if (part != null && !part.isEmpty()) {
				if (sb.length() > 0) {
					sb.append('.');
				}
				sb.append(part);
			}
		}
		return sb.toString();
	}

	// folder/name.type, leaving out null or empty parts.
	public static String buildClassicFQServiceName(String folder, String name, String type) {
		// For example, ("Maps", "Roads", "MapServer") gives "Maps/Roads.MapServer".
		StringBuilder sb = new StringBuilder();
		if (folder != null && !folder.isEmpty()) {
			sb.append(folder).append('/');
		}
		if (name != null) {
			sb.append(name);
		}
		if (type != null && !type.isEmpty()) {
			sb.append('.').append(type);
		}
		return sb.toString();
	}
}
