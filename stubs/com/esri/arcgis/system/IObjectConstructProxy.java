// Stand-in for ArcObjects' IObjectConstructProxy (delegates to an IObjectConstruct), not the real product.
package com.esri.arcgis.system;

import java.io.IOException;

import com.esri.arcgis.interop.AutomationException;

public class IObjectConstructProxy implements IObjectConstruct {
	private final IObjectConstruct target;

	public IObjectConstructProxy(Object obj) {
		target = (IObjectConstruct) obj; // ClassCastException when obj is not one
	}

	public void construct(IPropertySet props) throws IOException, AutomationException {
		target.construct(props);
	}
}
