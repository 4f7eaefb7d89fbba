/*
 * Declares the remote interface of a service type's configuration factory: setup through
 * setProductCode and init, then callbacks for adding, starting, stopping, renaming and removing a
 * service, plus test and shutdown. Being an RMI Remote interface, every method declares
 * RemoteException, and every method also declares AGSException. onAdd and onRename take and return
 * string maps; the other callbacks take the service's ServiceConfigProperties.
 * ServiceHostExample.run calls onAdd, beforeStart, onStart, test, beforeStop, onStop, onRename and
 * onRemove in that order.
 */
package com.esri.arcgis.discovery.servicelib;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

public abstract interface ConfigFactory extends Remote
{
    public abstract void setProductCode( EsriProductCode productCode ) throws RemoteException, AGSException;

    public abstract void init( String folderName, String serviceName, String serviceType, String cfCLSID, String provider, List<ServerDirectory> directories, Map<String, String> env ) throws AGSException, RemoteException;

    public abstract Map<String, String> onAdd( Map<String, String> context ) throws AGSException, RemoteException;

    public abstract void onRemove( ServiceConfigProperties serviceConfigProperties ) throws AGSException, RemoteException;

    public abstract void beforeStart( ServiceConfigProperties serviceConfigProperties ) throws AGSException, RemoteException;

    public abstract void onStart( ServiceConfigProperties serviceConfigProperties ) throws AGSException, RemoteException;

    public abstract Map<String, String> onRename( Map<String, String> context ) throws AGSException, RemoteException;

    public abstract void beforeStop( ServiceConfigProperties serviceConfigProperties ) throws AGSException, RemoteException;

    public abstract void onStop( ServiceConfigProperties serviceConfigProperties ) throws AGSException, RemoteException;

    public abstract void shutdown() throws AGSException, RemoteException;

    public abstract void test() throws AGSException, RemoteException;
}
