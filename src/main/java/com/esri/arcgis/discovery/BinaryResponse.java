/*
 * Holds a binary response body, storing and returning the very array it was given.
 */
package com.esri.arcgis.discovery;

// The binary response.
public class BinaryResponse extends Response {
	private static final long serialVersionUID = 1L;

	private final byte[] response;

	public BinaryResponse(byte[] response) {
		this.response = response;
	}

	public byte[] getResponse() {
		return response;
	}
}
