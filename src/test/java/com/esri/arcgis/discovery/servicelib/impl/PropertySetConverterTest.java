/*
 * Checks conversions between string maps, service configurations and property sets in both
 * directions, and the error text when required entries are absent. A configuration is expected to
 * become one property set. That set holds a nested set under the CLSID key, the alias table, one
 * set per extension under its alias, and the system properties.
 */
package com.esri.arcgis.discovery.servicelib.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.esri.arcgis.discovery.servicelib.ServiceConfigProperties;
import com.esri.arcgis.system.IPropertySet;
import com.esri.arcgis.system.PropertySet;

import java.util.Map;

import org.junit.jupiter.api.Test;

class PropertySetConverterTest {

	@Test
	void mapsRoundTrip() throws Exception {
		Map<String, String> map = Map.of("a", "1", "b", "2");
		// The round trip holds only if toMap returns exactly the keys and string values that
		// toPropertySet stored; Map equality ignores order.
		assertEquals(map, PropertySetConverter.toMap(PropertySetConverter.toPropertySet(map)));
	}

	@Test
	void configurationRoundTrips() throws Exception {
		ServiceConfigProperties source = new ServiceConfigProperties("Folder", "Name", "Type", "clsid");
		source.setServiceProperties(Map.of("a", "1"));
		source.setExtensionProperties("Ext", Map.of("x", "y"));
		source.setExtAliasTable(Map.of("Ext", "ExtAlias"));
		source.setSystemProperties(Map.of("s", "t"));

		IPropertySet set = PropertySetConverter.toPropertySet(source);
		// The nested set under the CLSID is expected to add ServiceName, joined as folder dot
		// name, and ServiceType to the service properties.
		assertEquals(Map.of("a", "1", "ServiceName", "Folder.Name", "ServiceType", "Type"),
				PropertySetConverter.toMap((IPropertySet) set.getProperty("clsid")));
		assertEquals(Map.of("Ext", "ExtAlias"), PropertySetConverter.toMap((IPropertySet) set.getProperty("ExtensionAliasTable")));
		// Extension properties are stored under the alias from the alias table, ExtAlias here, not
		// under the extension name Ext.
		assertEquals(Map.of("x", "y"), PropertySetConverter.toMap((IPropertySet) set.getProperty("ExtAlias")));
		assertEquals(Map.of("s", "t"), PropertySetConverter.toMap((IPropertySet) set.getProperty("SystemProperties")));

		ServiceConfigProperties back = PropertySetConverter.toServiceConfigProperties("clsid", set);
		assertEquals("Folder", back.getFolder());
		assertEquals("Name", back.getServiceName());
		assertEquals("Type", back.getServiceType());
		assertEquals(Map.of("a", "1"), back.getServiceProperties());
		assertEquals(Map.of("x", "y"), back.getExtensionProperties("Ext"));
	}

	@Test
	void missingPropertiesAreRefused() throws Exception {
		PropertySet set = new PropertySet();
		// An empty set has no nested configuration under the CLSID, so the expected message names
		// only that.
		Exception e = assertThrows(Exception.class, () -> PropertySetConverter.toServiceConfigProperties("clsid", set));
		assertEquals("Missing properties: server object configuration.", e.getMessage());

		PropertySet config = new PropertySet();
		config.setProperty("ServiceName", "Name");
		set.setProperty("clsid", config);
		e = assertThrows(Exception.class, () -> PropertySetConverter.toServiceConfigProperties("clsid", set));
		assertEquals("Missing properties: ServiceName, ServiceType.", e.getMessage());
	}
}
