/*
 * Remote helper object that is initialized from string properties, identified by getID and
 * released by shutdown.
 */
package com.esri.arcgis.discovery.servicelib;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

public abstract interface UtilityObject extends Remote
{
    public abstract void init( Map<String, String> properties ) throws AGSException, RemoteException;

    public abstract String getID() throws RemoteException;

    public abstract void shutdown() throws AGSException, RemoteException;
}
