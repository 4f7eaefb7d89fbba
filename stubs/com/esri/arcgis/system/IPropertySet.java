// Stand-in for ArcObjects' IPropertySet interface, not the real product.
package com.esri.arcgis.system;

import java.io.IOException;

import com.esri.arcgis.interop.AutomationException;

public interface IPropertySet {
	void setProperty(String name, Object value) throws IOException, AutomationException;

	// null when absent
	Object getProperty(String name) throws IOException, AutomationException;

	void removeProperty(String name) throws IOException, AutomationException;

	// names[0] and values[0] receive Object[] arrays of the names and values, same order
	void getAllProperties(Object[] names, Object[] values) throws IOException, AutomationException;
}
