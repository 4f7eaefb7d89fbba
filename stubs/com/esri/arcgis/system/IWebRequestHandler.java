// Stand-in for ArcObjects' IWebRequestHandler interface, not the real product.
package com.esri.arcgis.system;

import java.io.IOException;

import com.esri.arcgis.interop.AutomationException;

public interface IWebRequestHandler {
	byte[] handleStringWebRequest(int httpMethod, String requestURL, String queryString,
			String capabilities, String requestData, String[] responseContentType,
			int[] responseDataType) throws IOException, AutomationException;
}
