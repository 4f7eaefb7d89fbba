// Stand-in for ArcObjects' IRequestHandler2 interface, not the real product.
package com.esri.arcgis.system;

import java.io.IOException;

import com.esri.arcgis.interop.AutomationException;

public interface IRequestHandler2 {
	String handleStringRequest(String capabilities, String request) throws IOException, AutomationException;

	byte[] handleBinaryRequest2(String capabilities, byte[] request) throws IOException, AutomationException;
}
