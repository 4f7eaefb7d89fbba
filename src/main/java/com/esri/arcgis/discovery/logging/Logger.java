package com.esri.arcgis.discovery.logging;

// Server logger on top of a java.util.logging logger.
public class Logger {
	private final java.util.logging.Logger jul;
	private final LoggerConfig config;

	public Logger(String name, LoggerConfig config) {
		// JUL returns one shared logger per name, so Loggers with the same name share a level.
		this.jul = java.util.logging.Logger.getLogger(name);
		this.config = config;
	}

	// written at FINEST; a Throwable goes with its stack trace
	public void debug(Object message) {
		if (message instanceof Throwable) {
			jul.log(java.util.logging.Level.FINEST, String.valueOf(message), (Throwable) message);
		} else {
			jul.log(java.util.logging.Level.FINEST, String.valueOf(message));
		}
	}

	public void log(Level level, Object message) {
		jul.log(level.toJulLevel(), String.valueOf(message));
	}

	public void log(Level level, Object message, Object value) {
		// E.g. ("took", 12) writes "took (12)".
		jul.log(level.toJulLevel(), message + " (" + value + ")");
	}

	// the level matching the JUL logger's own level, INFO when none does (or none is set)
	public Level getLevel() {
		// Null when the level is only inherited, which falls through to INFO.
		java.util.logging.Level own = jul.getLevel();
		for (Level l : Level.values()) {
			if (l.toJulLevel().equals(own)) {
				return l;
			}
		}
		return Level.INFO;
	}

	public LoggerConfig getConfig() {
		return config;
	}
}
