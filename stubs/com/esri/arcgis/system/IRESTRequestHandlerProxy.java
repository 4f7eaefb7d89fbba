// Stand-in for ArcObjects' IRESTRequestHandlerProxy (delegates to an IRESTRequestHandler), not the real product.
package com.esri.arcgis.system;

import java.io.IOException;

import com.esri.arcgis.interop.AutomationException;

public class IRESTRequestHandlerProxy implements IRESTRequestHandler {
	private final IRESTRequestHandler target;

	public IRESTRequestHandlerProxy(Object obj) {
		target = (IRESTRequestHandler) obj; // ClassCastException when obj is not one
	}

	public byte[] handleRESTRequest(String capabilities, String resourceName, String operationName,
			String operationInput, String outputFormat, String requestProperties,
			String[] responseProperties) throws IOException, AutomationException {
		return target.handleRESTRequest(capabilities, resourceName, operationName, operationInput,
				outputFormat, requestProperties, responseProperties);
	}

	public String getSchema() throws IOException, AutomationException {
		return target.getSchema();
	}
}
