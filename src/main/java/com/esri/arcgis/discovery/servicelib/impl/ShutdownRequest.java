package com.esri.arcgis.discovery.servicelib.impl;

import com.esri.arcgis.discovery.Request;

/**
 * Asks the server object thread to shut the server object down and stop.
 */
public class ShutdownRequest extends Request {
	/**
	 * Requests are serialized. Keep this value while the layout is unchanged.
	 */
	private static final long serialVersionUID = 1L;
}
