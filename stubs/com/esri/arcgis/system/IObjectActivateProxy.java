// Stand-in for ArcObjects' IObjectActivateProxy (delegates to an IObjectActivate), not the real product.
package com.esri.arcgis.system;

import java.io.IOException;

import com.esri.arcgis.interop.AutomationException;

public class IObjectActivateProxy implements IObjectActivate {
	private final IObjectActivate target;

	public IObjectActivateProxy(Object obj) {
		target = (IObjectActivate) obj; // ClassCastException when obj is not one
	}

	public void activate() throws IOException, AutomationException {
		target.activate();
	}

	public void deactivate() throws IOException, AutomationException {
		target.deactivate();
	}
}
