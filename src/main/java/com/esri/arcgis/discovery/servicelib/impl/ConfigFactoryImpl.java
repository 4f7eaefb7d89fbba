/*
 * Wraps a configuration factory created through the engine and passes service lifecycle events on
 * to it. init starts the engine server for the product code, creates the factory object from
 * cfCLSID with the extension folders as add-in folders, and keeps it in a field. Every later call
 * converts its map or properties to a property set, calls the factory, and converts any returned
 * set back to a map. init must run before the other methods, and cleanup ends the instance's use.
 */
package com.esri.arcgis.discovery.servicelib.impl;

import com.esri.arcgis.addinframework.TypeChecker;
import com.esri.arcgis.discovery.servicelib.EsriProductCode;
import com.esri.arcgis.discovery.servicelib.ServerDirectory;
import com.esri.arcgis.discovery.servicelib.ServiceConfigProperties;
import com.esri.arcgis.discovery.util.PathFinder;
import com.esri.arcgis.discovery.util.ServiceNameBuilder;
import com.esri.arcgis.interop.Cleaner;
import com.esri.arcgis.server.IConfigurationFactory;
import com.esri.arcgis.server.IServerObject;
import com.esri.arcgis.server.ServerObjectFactoryX;
import com.esri.arcgis.system.EngineInitializer;

import java.util.List;
import java.util.Map;

/**
 * Drives the configuration factory of a service type through the engine.
 */
public class ConfigFactoryImpl {

	/**
	 * Static and mutable, so one value holds for every instance in the process;
	 * LocalServerContextTest sets it around a single start and resets it in a finally block.
	 */
	public static boolean debugModeEnabled = false;

	/**
	 * Null until init succeeds and again after cleanup; calling a forwarding method while it is
	 * null throws NullPointerException.
	 */
	private IConfigurationFactory factory = null;

	public void init(String folder, String serviceName, String serviceType, EsriProductCode productCode, String cfCLSID,
			String provider, List<ServerDirectory> dirs, Map<String, String> env) throws Exception {
		EngineInitializer.initializeServer(productCode.toInt());

		ServerObjectFactoryX soFactory = new ServerObjectFactoryX();
		soFactory.setProductCode(productCode.toInt());
		// The user extension folder is added before the server one; passing true creates each
		// folder when it is missing.
		soFactory.addAddInFolder(PathFinder.getUsrExtnDir(true));
		soFactory.addAddInFolder(PathFinder.getServerExtnDir(true));

		// The type is left out, so folder "f" and name "S" give "f.S", and a null or empty folder
		// gives just "S".
		String fqServiceName = ServiceNameBuilder.buildFQServiceName(folder, serviceName, null);
		IServerObject created = soFactory.createServerObject(cfCLSID, fqServiceName, serviceType, PropertySetConverter.toPropertySet(env));
		// Refuses an object that does not implement the configuration factory interface, using the
		// INTERFACE_NOT_IMPL text formatted with the interface's simple name, and leaves factory
		// unchanged.
		if (!TypeChecker.instanceOf(created, IConfigurationFactory.class)) {
			throw new Exception(ServiceLibLogCode.INTERFACE_NOT_IMPL.params(IConfigurationFactory.class.getSimpleName()).message());
		}
		factory = (IConfigurationFactory) created;
	}

	public Map<String, String> onAdd(Map<String, String> context) throws Exception {
		return PropertySetConverter.toMap(factory.onAdd(PropertySetConverter.toPropertySet(context)));
	}

	public Map<String, String> onRename(Map<String, String> context) throws Exception {
		return PropertySetConverter.toMap(factory.onRename(PropertySetConverter.toPropertySet(context)));
	}

	public void onRemove(ServiceConfigProperties properties) throws Exception {
		factory.onRemove(PropertySetConverter.toPropertySet(properties));
	}

	public void beforeStart(ServiceConfigProperties properties) throws Exception {
		factory.beforeStart(PropertySetConverter.toPropertySet(properties));
	}

	public void onStart(ServiceConfigProperties properties) throws Exception {
		factory.onStart(PropertySetConverter.toPropertySet(properties));
	}

	public void beforeStop(ServiceConfigProperties properties) throws Exception {
		factory.beforeStop(PropertySetConverter.toPropertySet(properties));
	}

	public void onStop(ServiceConfigProperties properties) throws Exception {
		factory.onStop(PropertySetConverter.toPropertySet(properties));
	}

	public void test() throws Exception {
		factory.test();
	}

	// lets go of the type's factory
	public void cleanup() throws Exception {
		factory = null;
		Cleaner.releaseAllInCurrentThread();
	}
}
