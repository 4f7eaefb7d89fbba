package com.esri.arcgis.discovery.util;

import java.io.File;

// RMI related paths.
public class RMIUtil {

	// File URL of arcsoc.policy in etcDir (a relative etcDir is resolved against arcgisHome).
	public static String getArcSOCSecurityPolicyFileURL(String arcgisHome, String etcDir) {
		File etc = new File(etcDir);
		if (!etc.isAbsolute()) {
			etc = new File(arcgisHome, etcDir);
		}
		// For example, home /opt/arcgis with etcDir framework/etc gives
		// file:/opt/arcgis/framework/etc/arcsoc.policy.
		return new File(etc, "arcsoc.policy").toURI().toString();
	}
}
