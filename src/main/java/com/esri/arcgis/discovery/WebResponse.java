/*
 * Bundles a web answer's body, content type and data type, all fixed at construction. The body
 * array is returned as stored, and the data type tells whether the body is the payload or a file
 * path to return.
 */
package com.esri.arcgis.discovery;

// The HTTP response body, its content type and what the body holds.
public class WebResponse extends Response {
	private static final long serialVersionUID = 1L;

	private final byte[] response;
	private final String contentType;
	private final WebResponseDataType dataType;

	public WebResponse(byte[] response, String contentType, WebResponseDataType dataType) {
		this.response = response;
		this.contentType = contentType;
		this.dataType = dataType;
	}

	public byte[] getResponse() {
		return response;
	}

	public String getContentType() {
		return contentType;
	}

	public WebResponseDataType getDataType() {
		return dataType;
	}
}
