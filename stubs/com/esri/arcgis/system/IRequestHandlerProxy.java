// Stand-in for ArcObjects' IRequestHandlerProxy (delegates to an IRequestHandler), not the real product.
package com.esri.arcgis.system;

import java.io.IOException;

import com.esri.arcgis.interop.AutomationException;

public class IRequestHandlerProxy implements IRequestHandler {
	private final IRequestHandler target;

	public IRequestHandlerProxy(Object obj) {
		target = (IRequestHandler) obj; // ClassCastException when obj is not one
	}

	public String handleStringRequest(String capabilities, String request) throws IOException, AutomationException {
		return target.handleStringRequest(capabilities, request);
	}

	public byte[] handleBinaryRequest(byte[] request) throws IOException, AutomationException {
		return target.handleBinaryRequest(request);
	}
}
