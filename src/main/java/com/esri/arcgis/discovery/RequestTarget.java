package com.esri.arcgis.discovery;

// Where a request goes: the service object itself or one of its extensions.
public enum RequestTarget {
	/**
	 * SERVER_OBJECT_EXTENSION is chosen only for a non-empty extension name.
	 */
	SERVER_OBJECT, SERVER_OBJECT_EXTENSION
}
