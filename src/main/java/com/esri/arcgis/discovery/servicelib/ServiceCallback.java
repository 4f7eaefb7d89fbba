/*
 * Remote callbacks into the host for recycling an instance and for repairing stale connections.
 */
package com.esri.arcgis.discovery.servicelib;

import java.rmi.Remote;
import java.rmi.RemoteException;

public abstract interface ServiceCallback extends Remote
{
    public abstract void onRecycleInstance() throws RemoteException;

    public abstract void onRepairStaleConnections() throws RemoteException;
}
