package com.esri.arcgis.discovery.logging;

// Server log levels and the java.util.logging level each one is written at.
public enum Level {
	SEVERE(java.util.logging.Level.SEVERE),
	WARNING(java.util.logging.Level.WARNING),
	INFO(java.util.logging.Level.INFO),
	FINE(java.util.logging.Level.FINE),
	/**
	 * VERBOSE writes at FINER; STAT shares FINE, so a FINE level always reads back as FINE.
	 */
	VERBOSE(java.util.logging.Level.FINER),
	STAT(java.util.logging.Level.FINE);

	private final java.util.logging.Level julLevel;

	Level(java.util.logging.Level julLevel) {
		this.julLevel = julLevel;
	}

	public java.util.logging.Level toJulLevel() {
		return julLevel;
	}
}
