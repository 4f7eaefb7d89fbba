package com.esri.arcgis.discovery.servicelib.impl;

import com.esri.arcgis.discovery.servicelib.ServiceConfigProperties;
import com.esri.arcgis.discovery.util.ServiceNameBuilder;
import com.esri.arcgis.interop.AutomationException;
import com.esri.arcgis.system.IPropertySet;
import com.esri.arcgis.system.PropertySet;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PropertySetConverter {

	/*
	 * property keys used in the converted property sets
	 */
	private static final String[] propertyNames = { "ExtensionAliasTable",
			"ServiceName", "SystemProperties", "ServiceType", "ServiceName", "ServiceType", "ExtensionAliasTable", "ServiceName, ServiceType", "server object configuration", "ServiceName", "ServiceType" };

	// method converts a java Map<String,String> to an esri IPropertySet
	public static IPropertySet toPropertySet(Map<String, String> source)
			throws IOException, AutomationException {

		IPropertySet target = new PropertySet();

		if (source != null) {

			for (String key : source.keySet()) {

				String value = source.get(key);

				target.setProperty(key, value);
			}
		}
		return target;
	}

	public static Map<String, String> toMap(IPropertySet source)
			throws IOException, AutomationException {

		// create a new associative array to store the properties
		Map<String, String> target = new HashMap<String, String>();

		// if property set not passed in return empty HashMap
		if (source != null) {

			// create objects to hold property keys and values
			Object[] keys = new Object[1];
			Object[] values = new Object[1];

			// retrieve a copy of the internal properties in the property set
			source.getAllProperties(keys, values);

			// place arrays of properties into native arrays
			Object[] keysArray = (Object[]) keys[0];
			Object[] valuesArray = (Object[]) values[0];

			// dump the properties into the associative array structure
			for (int i = 0; i < keysArray.length; i++) {

				String key = keysArray[i].toString();
				String value = valuesArray[i].toString();

				target.put(key, value);
			}
		}
		return target;
	}

	public static IPropertySet toPropertySet(ServiceConfigProperties source) throws Exception {

		// create a new esri propertyset object
		PropertySet target = new PropertySet();

		// create a PropertySet for the service type under that clsid
		PropertySet serviceConfig = new PropertySet();

		// add any service props
		Map<String, String> properties = source.getServiceProperties();

		if (properties != null) {
			
			for (String key : properties.keySet()) {

				serviceConfig.setProperty(key, properties.get(key));
			}
		}
		// build the service name and store it in the property set
		String serviceName = ServiceNameBuilder.buildFQServiceName(source.getFolder(), source.getServiceName(), null);

		// add the service name to the propery set
		serviceConfig.setProperty(propertyNames[1], serviceName);

		// add the service type to the propery set
		serviceConfig.setProperty(propertyNames[3], source.getServiceType());

		// add the serviceconfig for the service type by clsid to the
		// propertyset
		target.setProperty(source.getServerObjectClsid(), serviceConfig);

		// add the extension alias table to the property set for the service
		// type
		Map<String, String> extAliasTable = source.getExtAliasTable();

		target.setProperty(propertyNames[0], toPropertySet(extAliasTable));

		// add each extension property mentioned in the alias table
		for (String extensionName : source.getAllExtensionNames()) {

			String extensionAlias = extAliasTable.get(extensionName);

			try {

				if (extensionAlias != null && extensionAlias.length() > 0) {
					// create a new property set for each extension
					IPropertySet extensionPropSet = toPropertySet(source.getExtensionProperties(extensionName));

					// add the extension property set to the service property
					// set
					target.setProperty(extensionAlias, extensionPropSet);
				}
			} 
			catch (Exception e) {
				throw e;
			}
			
		}

		// add any system props
		Map<String, String> systemProps = source.getSystemProperties();

		try {
		if (systemProps != null && (!systemProps.isEmpty())) {
			target.setProperty(propertyNames[2],
					toPropertySet(systemProps));
		}
		} 
		catch (Exception e) {
			throw e;
		}
		
		return target;
	}

	public static ServiceConfigProperties toServiceConfigProperties(String serverClsid, IPropertySet propSet) 
		throws Exception {

		// create a new ServiceConfigProperties object to return
		ServiceConfigProperties target;

		// retrieve the nested property set by serverClsid
		IPropertySet serviceConfigPropertySet = (IPropertySet) propSet.getProperty(serverClsid);

		if (serviceConfigPropertySet == null)
		{
			String msg = ServiceLibLogCode.MISSING_PROPERTIES.params(propertyNames[8]).message();

			throw new Exception(msg);
		}
		// retrieve the service name
		String fqServiceName = (String) serviceConfigPropertySet.getProperty(propertyNames[9]);

		// retrieve the service type
		String serviceType = (String) serviceConfigPropertySet.getProperty(propertyNames[10]);

		try {

			if (fqServiceName == null || serviceType == null)
			{
				String msg = ServiceLibLogCode.MISSING_PROPERTIES.params(propertyNames[7]).message();
				
				throw new Exception(msg);
			}
		} 
		catch (Exception e) {
			throw e;
		}
		
		String serviceName = null, folder = null;

		String[] parts = splitFQName(fqServiceName);

		if (parts.length == 2)

			folder = parts[0];

		// last part of the qualified name is always the service name
		serviceName = parts[parts.length-1];
		
		// remove two reserved props. all other props are service props
		serviceConfigPropertySet.removeProperty(propertyNames[4]);

		serviceConfigPropertySet.removeProperty(propertyNames[5]);

		// add remaining props as service props to the target object
		Map<String,String> serviceProperties = toMap(serviceConfigPropertySet); 
				
		target = new ServiceConfigProperties(folder, serviceName, serviceType, serverClsid);

		target.setServiceProperties(serviceProperties);

		// retreieve the alias table and stuff it into the target
		IPropertySet aliasTablePropSet = (IPropertySet) propSet.getProperty(propertyNames[6]);

		if (aliasTablePropSet == null)

			return target;

		Object[] aliasKeys = new Object[1];
		Object[] aliasValues = new Object[1];

		aliasTablePropSet.getAllProperties(aliasKeys, aliasValues);

		// place arrays of properties into native arrays
		Object[] aliasKeysArray = (Object[]) aliasKeys[0];
		Object[] aliasValuesArray = (Object[]) aliasValues[0];

		// dump the properties into the associative array structure
		for (int i = 0; i < aliasKeysArray.length; i++) {

			// get the extension name
			String extensionClsid = aliasKeysArray[i].toString();

			// get the alias name
			String extensionAlias = aliasValuesArray[i].toString();

			Map<String, String> extensionProperties = new HashMap<String, String>();

			IPropertySet extensionPS = (IPropertySet) propSet.getProperty(extensionAlias);

			if (extensionPS != null) {

				// add extension properties to the extension property table

				Object[] propKeys = new Object[1];
				Object[] propValues = new Object[1];

				extensionPS.getAllProperties(propKeys, propValues);

				// place arrays of properties into native arrays
				Object[] propKeysArray = (Object[]) propKeys[0];
				Object[] propValuesArray = (Object[]) propValues[0];

				// dump the properties into the associative array structure
				for (int j = 0; j < propKeysArray.length; j++) {

					String propertyName = propKeysArray[j].toString();

					String propertyValue = propValuesArray[j].toString();

					extensionProperties.put(propertyName, propertyValue);
				}
			}
			// add extension properties
			target.setExtensionProperties(extensionClsid, extensionProperties);
		}
		return target;
	}

	private static String[] splitFQName(String fqName) throws Exception {

		String[] target = null;

		int sepPos = fqName.indexOf('.');

		if (sepPos != -1) {

			target = new String[2];

			target[0] = fqName.substring(0, sepPos);

			target[1] = fqName.substring(sepPos + 1);

		} else {

			target = new String[] { fqName };
		}
		return target;
	}

}
