// Stand-in for ArcObjects' IServerObjectExtensionManagerProxy (delegates to an IServerObjectExtensionManager), not the real product.
package com.esri.arcgis.server;

import java.io.IOException;

import com.esri.arcgis.interop.AutomationException;

public class IServerObjectExtensionManagerProxy implements IServerObjectExtensionManager {
	private final IServerObjectExtensionManager target;

	public IServerObjectExtensionManagerProxy(Object obj) {
		target = (IServerObjectExtensionManager) obj; // ClassCastException when obj is not one
	}

	public IServerObjectExtension findExtensionByTypeName(String typeName) throws IOException, AutomationException {
		return target.findExtensionByTypeName(typeName);
	}
}
