package com.esri.arcgis.discovery.logging;

// Creates server loggers; etcDir and statsDir are accepted but not used.
public class LoggerFactory {
	public static Logger getServerLogger(String logHome, String etcDir, String statsDir) {
		return getLogger("Server", logHome, etcDir, statsDir);
	}

	/**
	 * A new Logger and config on each call; the JUL logger underneath is shared by name.
	 */
	public static Logger getLogger(String name, String logHome, String etcDir, String statsDir) {
		return new Logger(name, new LoggerConfig(logHome));
	}
}
