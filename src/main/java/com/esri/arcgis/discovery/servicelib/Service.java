/*
 * Remote contract of a hosted service: its ID, request handling either as Request/Response objects
 * or as raw bytes, startup error text, extension checks and shutdown, all callable over RMI.
 */
package com.esri.arcgis.discovery.servicelib;

import com.esri.arcgis.discovery.Request;
import com.esri.arcgis.discovery.Response;

import java.rmi.Remote;
import java.rmi.RemoteException;

public abstract interface Service extends Remote
{
    public abstract String getID() throws RemoteException;

    public abstract Response handleRequest( Request request ) throws Exception;

    public abstract byte[] handleRequest( byte[] request ) throws Exception;

    public abstract String getStartupErrors() throws RemoteException, AGSException;

    public abstract boolean isExtensionEnabled( String extensionName ) throws Exception;

    public abstract void shutdown() throws RemoteException, AGSException;
}
