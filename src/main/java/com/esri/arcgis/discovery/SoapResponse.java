/*
 * Holds the SOAP answer text, fixed at construction and returned as stored.
 */
package com.esri.arcgis.discovery;

// The SOAP response (XML text).
public class SoapResponse extends Response {
	private static final long serialVersionUID = 1L;

	private final String response;

	public SoapResponse(String response) {
		this.response = response;
	}

	public String getResponse() {
		return response;
	}
}
