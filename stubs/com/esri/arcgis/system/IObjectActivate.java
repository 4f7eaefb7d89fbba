// Stand-in for ArcObjects' IObjectActivate interface, not the real product.
package com.esri.arcgis.system;

import java.io.IOException;

import com.esri.arcgis.interop.AutomationException;

public interface IObjectActivate {
	void activate() throws IOException, AutomationException;

	void deactivate() throws IOException, AutomationException;
}
