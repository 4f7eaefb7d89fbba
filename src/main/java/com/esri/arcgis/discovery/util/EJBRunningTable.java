package com.esri.arcgis.discovery.util;

import java.io.File;

// Instance recycling requests, marked by the server with <instanceID>.recycle files in the service's runtime folder.
public class EJBRunningTable {

	private final File serviceRuntimeDir;

	public EJBRunningTable(String folder, String serviceName, String serviceType, String runtimeDir) {
		// Runtime folder of the service, for example runtime/Maps/Roads.MapServer.
		this.serviceRuntimeDir = new File(runtimeDir, ServiceNameBuilder.buildClassicFQServiceName(folder, serviceName, serviceType));
	}

	// True once per marker: the marker is consumed.
	public boolean startInstanceRecycling(String instanceID) {
		File marker = new File(serviceRuntimeDir, instanceID + ".recycle");
		if (!marker.isFile()) {
			return false;
		}
		// A marker that cannot be deleted gives false and stays, so a later call can try again.
		return marker.delete();
	}
}
