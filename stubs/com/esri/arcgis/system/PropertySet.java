// Stand-in for ArcObjects' PropertySet: an ordered name/value map, not the real product.
package com.esri.arcgis.system;

import java.io.IOException;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import com.esri.arcgis.interop.AutomationException;

public class PropertySet implements IPropertySet, Serializable {
	private static final long serialVersionUID = 1L;

	private final Map<String, Object> props = new LinkedHashMap<>();

	public PropertySet() {
		// starts empty
	}

	public void setProperty(String name, Object value) throws IOException, AutomationException {
		props.put(name, value);
	}

	public Object getProperty(String name) throws IOException, AutomationException {
		return props.get(name);
	}

	public void removeProperty(String name) throws IOException, AutomationException {
		props.remove(name);
	}

	public void getAllProperties(Object[] names, Object[] values) throws IOException, AutomationException {
		names[0] = props.keySet().toArray();
		values[0] = props.values().toArray();
	}
}
