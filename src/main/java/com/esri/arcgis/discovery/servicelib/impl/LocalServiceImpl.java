/*
 * Service instance living inside a server context. init hands the inherited setup a fresh random
 * UUID and the product code set earlier, and shutdown cleans up before removing the instance from
 * its parent context by ID.
 */
package com.esri.arcgis.discovery.servicelib.impl;

import com.esri.arcgis.discovery.servicelib.AGSException;
import com.esri.arcgis.discovery.servicelib.EsriProductCode;
import com.esri.arcgis.discovery.servicelib.ServerContext;
import com.esri.arcgis.discovery.servicelib.ServerDirectory;
import com.esri.arcgis.discovery.servicelib.Service;
import com.esri.arcgis.discovery.servicelib.ServiceCallback;
import com.esri.arcgis.discovery.servicelib.ServiceConfigProperties;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A service instance hosted by a server context.
 */
public class LocalServiceImpl extends ServiceImpl implements Service {

	private ServerContext parentContext = null;

	/**
	 * Writes the inherited field that init passes on, so call it before init.
	 */
	public void setProductCode(EsriProductCode productCode) {
		this.productCode = productCode;
	}

	public void init(ServiceConfigProperties properties, List<ServerDirectory> dirs, Map<String, String> env,
			ServiceCallback callback) throws AGSException {
		try {
			// AGSException passes through unchanged and any other failure is wrapped in one, so
			// callers see a single checked type.
			init(UUID.randomUUID().toString(), properties, env, dirs, productCode, callback);
		} catch (AGSException e) {
			throw e;
		} catch (Exception e) {
			throw new AGSException(e);
		}
	}

	public void setParentContext(ServerContext parentContext) {
		this.parentContext = parentContext;
	}

	@Override
	public String getID() {
		return getServiceIdentifier();
	}

	@Override
	public void shutdown() throws RemoteException, AGSException {
		// Cleanup runs first; if it throws, the instance stays registered with the parent. With no
		// parent set, only cleanup happens.
		cleanup();
		if (parentContext != null) {
			parentContext.removeObject(getID());
		}
	}
}
