package com.esri.arcgis.discovery.json;

import java.util.Map;

// org.json's JSONObject under the server's own package name.
public class JSONObject extends org.json.JSONObject {
	public JSONObject() {
		super();
	}

	/**
	 * The map goes straight to org.json's own constructor.
	 */
	public JSONObject(Map<?, ?> map) {
		super(map);
	}
}
