// Stand-in for ArcObjects' IObjectConstruct interface, not the real product.
package com.esri.arcgis.system;

import java.io.IOException;

import com.esri.arcgis.interop.AutomationException;

public interface IObjectConstruct {
	void construct(IPropertySet props) throws IOException, AutomationException;
}
