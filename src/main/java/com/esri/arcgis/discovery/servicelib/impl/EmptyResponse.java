package com.esri.arcgis.discovery.servicelib.impl;

import com.esri.arcgis.discovery.Response;

/**
 * A response without payload; it carries an exception back to the caller.
 */
public class EmptyResponse extends Response {
	/**
	 * Responses are serialized. Keep this value while the layout is unchanged.
	 */
	private static final long serialVersionUID = 1L;
}
