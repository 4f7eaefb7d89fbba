// Stand-in for ArcObjects' IRequestHandler2Proxy (delegates to an IRequestHandler2), not the real product.
package com.esri.arcgis.system;

import java.io.IOException;

import com.esri.arcgis.interop.AutomationException;

public class IRequestHandler2Proxy implements IRequestHandler2 {
	private final IRequestHandler2 target;

	public IRequestHandler2Proxy(Object obj) {
		target = (IRequestHandler2) obj; // ClassCastException when obj is not one
	}

	public String handleStringRequest(String capabilities, String request) throws IOException, AutomationException {
		return target.handleStringRequest(capabilities, request);
	}

	public byte[] handleBinaryRequest2(String capabilities, byte[] request) throws IOException, AutomationException {
		return target.handleBinaryRequest2(capabilities, request);
	}
}
