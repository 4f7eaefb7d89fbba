/*
 * Builds absolute paths of fixed folders below the ArcGIS home, optionally creating them. Each
 * getter passes its path parts to dir, which reads the home afresh on every call.
 */
package com.esri.arcgis.discovery.util;

import java.io.File;

// Well-known folders under the ArcGIS home (system property arcgis.home, else the working dir).
public class PathFinder {

	public static final String HOME_PROPERTY = "arcgis.home";

	public static String getArcGISHomeDir() {
		// A relative home or working dir is made absolute against the current working directory.
		return new File(System.getProperty(HOME_PROPERTY, System.getProperty("user.dir"))).getAbsolutePath();
	}

	public static String getEtcDir(boolean create) {
		return dir(create, "framework", "etc");
	}

	public static String getDefaultLogHomeDir() {
		return dir(false, "logs");
	}

	public static String getDefaultStatsDir() {
		return dir(false, "logs", "statistics");
	}

	public static String getRuntimeDir(boolean create) {
		return dir(create, "framework", "runtime");
	}

	public static String getPidsDir(boolean create) {
		return dir(create, "framework", "runtime", "pids");
	}

	public static String getUsrExtnDir(boolean create) {
		return dir(create, "usr", "extensions");
	}

	public static String getServerExtnDir(boolean create) {
		return dir(create, "framework", "extensions");
	}

	public static String getXmlSchemaDir() {
		return dir(false, "XmlSchema");
	}

	// home/parts..., made with mkdirs when create is true.
	private static String dir(boolean create, String... parts) {
		// With arcgis.home set to H, getPidsDir gives H/framework/runtime/pids.
		File f = new File(getArcGISHomeDir());
		for (String p : parts) {
			f = new File(f, p);
		}
		if (create) {
			// Existing folders are fine; the boolean that mkdirs returns is ignored, so callers
			// get the path either way.
			f.mkdirs();
		}
		return f.getAbsolutePath();
	}
}
