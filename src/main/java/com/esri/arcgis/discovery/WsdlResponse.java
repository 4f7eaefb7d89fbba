/*
 * Holds the WSDL text, fixed at construction and returned exactly as stored.
 */
package com.esri.arcgis.discovery;

// The WSDL document.
public class WsdlResponse extends Response {
	private static final long serialVersionUID = 1L;

	private final String response;

	public WsdlResponse(String response) {
		this.response = response;
	}

	public String getResponse() {
		return response;
	}
}
