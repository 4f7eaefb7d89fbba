/*
 * Holds the SOAP text as given and fixed at construction; nothing here parses or checks it.
 */
package com.esri.arcgis.discovery;

// A SOAP request (XML text).
public class SoapRequest extends Request {
	private static final long serialVersionUID = 1L;

	private final String soapRequest;

	public SoapRequest(String soapRequest) {
		this.soapRequest = soapRequest;
	}

	public String getSoapRequest() {
		return soapRequest;
	}
}
