/*
 * Holds a binary request body; the constructor keeps the caller's array itself, so later changes
 * to that array show through.
 */
package com.esri.arcgis.discovery;

// A binary request.
public class BinaryRequest extends Request {
	private static final long serialVersionUID = 1L;

	private final byte[] binaryRequest;

	public BinaryRequest(byte[] binaryRequest) {
		this.binaryRequest = binaryRequest;
	}

	public byte[] getBinaryRequest() {
		return binaryRequest;
	}
}
