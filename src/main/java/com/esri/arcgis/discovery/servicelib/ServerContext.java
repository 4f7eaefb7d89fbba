/*
 * Declares the RMI remote contract for a server context: initializing it with an id, enabling or
 * disabling it, setting its product code and context id, creating services, utility objects and
 * config factories, reserving and releasing capacity, terminating it, removing objects by id and
 * reporting a process id.
 */
package com.esri.arcgis.discovery.servicelib;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

public abstract interface ServerContext extends Remote
{
    public abstract void init( int id ) throws AGSException, RemoteException;

    public abstract void enable( boolean enabled ) throws AGSException, RemoteException;

    public abstract boolean isEnabled() throws AGSException, RemoteException;

    public abstract void setProductCode( EsriProductCode productCode ) throws AGSException, RemoteException;

    public abstract void setContextID( String contextID ) throws AGSException, RemoteException;

    public abstract String getContextID() throws AGSException, RemoteException;

    /**
     * The three create methods also declare AGSCapacityException alongside AGSException, so a
     * capacity refusal can be caught apart from other failures.
     */
    public abstract Service createService( ServiceConfigProperties configProperties, List<ServerDirectory> directories, Map<String, String> properties, ServiceCallback callback ) throws RemoteException, AGSCapacityException, AGSException;

    public abstract UtilityObject createUtilityObject( String className, Map<String, String> properties ) throws RemoteException, AGSCapacityException, AGSException;

    public abstract ConfigFactory createConfigFactory( String folder, String serviceName, String serviceType, String soClsid, List<ServerDirectory> directories, Map<String, String> properties ) throws RemoteException, AGSCapacityException, AGSException;

    public abstract boolean reserveCapacity() throws AGSException, RemoteException;

    public abstract void release() throws AGSException, RemoteException;

    public abstract void terminate() throws AGSException, RemoteException;

    /**
     * Unlike the methods above, removeObject and getPID declare only RemoteException.
     */
    public abstract void removeObject( String objectId ) throws RemoteException;

    public abstract String getPID() throws RemoteException;
}
