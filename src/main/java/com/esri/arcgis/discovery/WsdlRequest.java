package com.esri.arcgis.discovery;

// Asks for the WSDL of a service, served at requestURL.
public class WsdlRequest extends Request {
	private static final long serialVersionUID = 1L;

	private final String requestURL;

	public WsdlRequest(String requestURL) {
		this.requestURL = requestURL;
	}

	public String getRequestURL() {
		return requestURL;
	}
}
