// Stand-in for ArcObjects' IRESTRequestHandler interface, not the real product.
package com.esri.arcgis.system;

import java.io.IOException;

import com.esri.arcgis.interop.AutomationException;

public interface IRESTRequestHandler {
	byte[] handleRESTRequest(String capabilities, String resourceName, String operationName,
			String operationInput, String outputFormat, String requestProperties,
			String[] responseProperties) throws IOException, AutomationException;

	String getSchema() throws IOException, AutomationException;
}
