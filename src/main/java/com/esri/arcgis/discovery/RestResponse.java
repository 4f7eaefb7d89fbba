/*
 * Pairs a REST body with its content type; both are fixed at construction and the body array is
 * returned as stored.
 */
package com.esri.arcgis.discovery;

// The REST response body and its content type.
public class RestResponse extends Response {
	private static final long serialVersionUID = 1L;

	private final byte[] response;
	private final String contentType;

	public RestResponse(byte[] response, String contentType) {
		this.response = response;
		this.contentType = contentType;
	}

	public byte[] getResponse() {
		return response;
	}

	public String getContentType() {
		return contentType;
	}
}
