// Stand-in for ArcObjects' IWebRequestHandlerProxy (delegates to an IWebRequestHandler), not the real product.
package com.esri.arcgis.system;

import java.io.IOException;

import com.esri.arcgis.interop.AutomationException;

public class IWebRequestHandlerProxy implements IWebRequestHandler {
	private final IWebRequestHandler target;

	public IWebRequestHandlerProxy(Object obj) {
		target = (IWebRequestHandler) obj; // ClassCastException when obj is not one
	}

	public byte[] handleStringWebRequest(int httpMethod, String requestURL, String queryString,
			String capabilities, String requestData, String[] responseContentType,
			int[] responseDataType) throws IOException, AutomationException {
		return target.handleStringWebRequest(httpMethod, requestURL, queryString, capabilities,
				requestData, responseContentType, responseDataType);
	}
}
