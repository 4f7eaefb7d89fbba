// Stand-in for ArcObjects' IRequestHandler interface, not the real product.
package com.esri.arcgis.system;

import java.io.IOException;

import com.esri.arcgis.interop.AutomationException;

public interface IRequestHandler {
	String handleStringRequest(String capabilities, String request) throws IOException, AutomationException;

	byte[] handleBinaryRequest(byte[] request) throws IOException, AutomationException;
}
