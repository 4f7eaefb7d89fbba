/*
 * Tells whether the JVM reports a Windows operating system name; false when the property is unset.
 */
package com.esri.arcgis.discovery.util;

// Operating system checks.
public class OSUtil {

	public static boolean isWindows() {
		return System.getProperty("os.name", "").startsWith("Windows");
	}
}
