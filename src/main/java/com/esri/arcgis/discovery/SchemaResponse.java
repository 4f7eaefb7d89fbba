package com.esri.arcgis.discovery;

// The REST schema of a service (JSON text).
public class SchemaResponse extends Response {
	private static final long serialVersionUID = 1L;

	private final String response;

	/**
	 * Holds the JSON text exactly as the service returned it.
	 */
	public SchemaResponse(String response) {
		this.response = response;
	}

	public String getResponse() {
		return response;
	}
}
