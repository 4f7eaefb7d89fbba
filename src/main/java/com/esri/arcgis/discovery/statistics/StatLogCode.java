package com.esri.arcgis.discovery.statistics;

// Kinds of statistics records.
public enum StatLogCode {
	/**
	 * The only record kind, used for usage time.
	 */
	USAGE_TIME
}
