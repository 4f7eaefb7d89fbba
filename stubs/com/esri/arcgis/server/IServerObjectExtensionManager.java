// Stand-in for ArcObjects' IServerObjectExtensionManager interface, not the real product.
package com.esri.arcgis.server;

import java.io.IOException;

import com.esri.arcgis.interop.AutomationException;

public interface IServerObjectExtensionManager {
	IServerObjectExtension findExtensionByTypeName(String typeName) throws IOException, AutomationException;
}
