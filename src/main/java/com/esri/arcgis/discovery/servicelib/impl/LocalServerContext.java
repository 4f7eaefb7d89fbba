/*
 * Keeps a local server context that counts reserved capacity and, while enabled, creates services,
 * config factories and utility objects. Each created object is registered in a shared map. init
 * may run only once and sets the capacity limit. reserveCapacity raises a counter up to that
 * limit, and release lowers it. When the counter drops to zero or below, every registered object
 * is shut down. While the context is disabled, the three create methods throw and reserveCapacity
 * returns false.
 */
package com.esri.arcgis.discovery.servicelib.impl;

import com.esri.arcgis.discovery.servicelib.AGSCapacityException;
import com.esri.arcgis.discovery.servicelib.AGSException;
import com.esri.arcgis.discovery.servicelib.ConfigFactory;
import com.esri.arcgis.discovery.servicelib.EsriProductCode;
import com.esri.arcgis.discovery.servicelib.ServerContext;
import com.esri.arcgis.discovery.servicelib.ServerDirectory;
import com.esri.arcgis.discovery.servicelib.Service;
import com.esri.arcgis.discovery.servicelib.ServiceCallback;
import com.esri.arcgis.discovery.servicelib.ServiceConfigProperties;
import com.esri.arcgis.discovery.servicelib.UtilityObject;
import com.esri.arcgis.discovery.util.Args;
import com.esri.arcgis.discovery.util.ProcessUtil;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class LocalServerContext implements ServerContext {

	private volatile Boolean initialized = false;
	/**
	 * Upper limit checked by reserveCapacity. It stays 1 unless init receives a positive value:
	 * init(4) allows four reservations, while init(0) keeps 1.
	 */
	private volatile Integer capacity = 1;
	private volatile Integer counter = 0;
	private volatile String contextId = "";
	/**
	 * Registry of created objects, keyed by their own id, or by hash code text for config
	 * factories. shutdownObjects walks it, and removeObject drops single entries.
	 */
	private Map<String, Object> objects = new ConcurrentHashMap<String, Object>();
	/**
	 * Number of reservations currently held. reserveCapacity compares it with capacity, and
	 * release decrements it.
	 */
	private AtomicInteger usedCapacity = new AtomicInteger(0);
	private EsriProductCode productCode = EsriProductCode.SERVER;
	private volatile boolean enabled = true;
	private static final String interfaceName = "UtilityObject";

	@Override
	public void init(int reserveCapacity) throws AGSException, RemoteException {
			synchronized (initialized) {
				// A second init call throws AGSCapacityException, so the capacity can be set only
				// once.
				if (initialized)
				{
					String msg = ServiceLibLogCode.SOC_IS_INITIALIZED.message();
					
					throw new AGSCapacityException(msg);
				}
				
					initialized = true;
					if (reserveCapacity > 0)
						capacity = reserveCapacity;
			
			}
	}

	@Override
	public void enable(boolean enabled) throws AGSException, RemoteException {

			this.enabled = enabled;

	}

	@Override
	public boolean isEnabled() throws AGSException, RemoteException {
			return enabled;
	}

	@Override
	public void setProductCode(EsriProductCode productCode)
			throws AGSException, RemoteException {

		Args.checkForNull(productCode);

		this.productCode = productCode;

	}

	@Override
	public String getContextID() throws AGSException, RemoteException {

		return contextId;
	}

	@Override
	public void setContextID(String uniqueContextID) throws AGSException,RemoteException {

		synchronized (contextId) {
			
			// The id can be assigned only once. Any non-empty current value makes a later call
			// throw.
			if (!contextId.equals(""))
			{
				String msg = ServiceLibLogCode.SOC_NAME_ALREADY_SET.message();
				
				throw new AGSCapacityException(msg);
			}
			contextId = uniqueContextID;
			
		}

	}

	@Override
	public Service createService(ServiceConfigProperties serviceConfigProperties,
			List<ServerDirectory> serverDirectoryList,
			Map<String, String> parameterMap, ServiceCallback serviceCallback)
			throws AGSCapacityException, AGSException, RemoteException {

		try
		{
			if (!enabled){
				String msg = ServiceLibLogCode.CONTEXT_DISABLED.message();
				
				throw new AGSCapacityException(msg);
			}
		}
		catch (AGSCapacityException e){
			throw e;
		}
		
		// The service gets the current product code before init, then this context as its parent,
		// and only then is it registered under its own id.
		LocalServiceImpl impl = new LocalServiceImpl();
		impl.setProductCode(productCode);
		impl.init(serviceConfigProperties, serverDirectoryList, parameterMap,
				serviceCallback);

		impl.setParentContext(this);

		synchronized (objects) {
			objects.put(impl.getID(), impl);
		}

		return impl;

	}

	@Override
	public ConfigFactory createConfigFactory(String folderName,
			String serviceName, String serviceType, String cfCLSID,
			List<ServerDirectory> serverDirectoryList,
			Map<String, String> parameterMap) throws RemoteException,
			AGSCapacityException, AGSException {
		
		try
		{
			if (!enabled){
				String msg = ServiceLibLogCode.CONTEXT_DISABLED.message();
				
				throw new AGSCapacityException(msg);
			}

		
		}
		catch (AGSCapacityException e) {
			throw e;
		}
		LocalConfigFactory impl = new LocalConfigFactory();
		impl.setProductCode(productCode);
		impl.init(folderName, serviceName, serviceType, cfCLSID, null,
				serverDirectoryList, parameterMap);

		synchronized (objects) {
			// Config factories are registered under the text of their hash code rather than an id
			// of their own.
			objects.put(String.valueOf(impl.hashCode()), impl);
		}

		return impl;
	}

	@Override
	public UtilityObject createUtilityObject(String utilityObjectName, Map<String, String>  parameterMap)
			throws RemoteException, AGSCapacityException, AGSException {

		try {
			if (!enabled)
			{
				String msg = ServiceLibLogCode.CONTEXT_DISABLED.message();
				
				throw new AGSCapacityException(msg);
			}
			
		} catch (Exception e) {
			throw e;
		}
		
		Object obj = null;
		try {
			
			// The name must be a fully qualified class with an accessible no-argument constructor.
			// Any reflection failure is wrapped in AGSException.
			obj = Class.forName(utilityObjectName).newInstance();
		} catch (Exception e) {
			throw new AGSException(e);
		}
		
		try {
			// A class that loads but does not implement UtilityObject is rejected before init
			// runs, so it is never registered.
			if (!(obj instanceof UtilityObject))
			{
				String msg = ServiceLibLogCode.INTERFACE_NOT_IMPL.params(interfaceName).message();

				throw new AGSCapacityException(msg);
			}
		} catch (Exception e) {
			throw e;
		}

		UtilityObject impl = (UtilityObject)obj;
		
		impl.init(parameterMap);

		synchronized (objects) {
			objects.put(impl.getID(), impl);
		}
		
		return impl;
	}

	@Override
	public synchronized boolean reserveCapacity() throws AGSException,
	RemoteException {

		try {

			if (!this.isEnabled())
				
				return false;
			
			// The method is synchronized, so the check and the increment happen together. With
			// capacity 2 and two reservations held, a third call returns false without
			// incrementing.
			if (usedCapacity.intValue() == capacity.intValue())
				
				return false;

		} catch (AGSException e) {
			throw e;
		} 
		
		usedCapacity.incrementAndGet();
		return true;
	}

	@Override
	public void release() throws AGSException, RemoteException {

		try {

			// counter of used objects reached a non-positive value: shut down the registered objects
			if (usedCapacity.decrementAndGet() <= 0) {
				// exceptions from the shutdown are ignored
				try {
					// Registered objects stay in the map after shutdown. An exception from one
					// object's shutdown ends the loop, so later objects in the map are not shut
					// down.
					shutdownObjects();
				} 
				catch (Exception e) {
				}
			}
		} 
		catch (Exception e) {
			throw new AGSException(e);
		}
	}

	@Override
	public void terminate() throws AGSException, RemoteException {

		// same as release
		release();
	}

	@Override
	public void removeObject(String id) throws RemoteException {

		objects.remove(id);
	}

	@Override
	public String getPID() throws RemoteException {

		return ProcessUtil.getProcessID();
	}

	// calls shutdown() on registered Service, UtilityObject and ConfigFactory instances.
	private void shutdownObjects() throws Exception {

		// synchronized iteration over the registered objects
		synchronized (objects) {
			
			// Iterates while holding the map lock, which the create methods also take when adding
			// entries. Each entry is shut down according to its type, and entries of any other
			// type are skipped.
			Iterator iterator = objects.values().iterator();
			
			while (iterator.hasNext()) {
				
				Object item = iterator.next();
				
				if (item instanceof Service) {
					
					((Service) item).shutdown();
				}

				else if (item instanceof UtilityObject) {
					((UtilityObject) item).shutdown();
				}

				else if (item instanceof ConfigFactory) {
					((ConfigFactory) item).shutdown();
				}					
			}
		}
	}

}
