/*
 * LocalConfigFactory exported on an anonymous port at construction, so it takes RMI calls as soon
 * as it exists.
 */
package com.esri.arcgis.discovery.servicelib.impl;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * A LocalConfigFactory exported for RMI.
 */
public class RemoteConfigFactoryImpl extends LocalConfigFactory {

	public RemoteConfigFactoryImpl() throws RemoteException {
		UnicastRemoteObject.exportObject(this, 0);
	}
}
