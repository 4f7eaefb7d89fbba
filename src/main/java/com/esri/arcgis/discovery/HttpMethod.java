package com.esri.arcgis.discovery;

// HTTP method of a web request.
public enum HttpMethod {
	/**
	 * Declaration order fixes each ordinal; reordering changes the values.
	 */
	POST, GET, PUT, DELETE, HEAD, TRACE, OPTIONS
}
