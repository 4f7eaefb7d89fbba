/*
 * Exports the service at construction on a port the RMI runtime picks, making it remotely callable
 * right away.
 */
package com.esri.arcgis.discovery.servicelib.impl;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * A LocalServiceImpl exported for RMI.
 */
public class RemoteServiceImpl extends LocalServiceImpl {

	public RemoteServiceImpl() throws RemoteException {
		UnicastRemoteObject.exportObject(this, 0);
	}
}
