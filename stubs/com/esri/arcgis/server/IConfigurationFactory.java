// Stand-in for ArcObjects' IConfigurationFactory (host interface of a service type's
// configuration factory), not the real product.
package com.esri.arcgis.server;

import java.io.IOException;

import com.esri.arcgis.interop.AutomationException;
import com.esri.arcgis.system.IPropertySet;

public interface IConfigurationFactory {
	IPropertySet onAdd(IPropertySet context) throws IOException, AutomationException;

	IPropertySet onRename(IPropertySet context) throws IOException, AutomationException;

	void onRemove(IPropertySet config) throws IOException, AutomationException;

	void beforeStart(IPropertySet config) throws IOException, AutomationException;

	void onStart(IPropertySet config) throws IOException, AutomationException;

	void beforeStop(IPropertySet config) throws IOException, AutomationException;

	void onStop(IPropertySet config) throws IOException, AutomationException;

	void test() throws IOException, AutomationException;
}
