/*
 * Adapts the config factory base class to the ConfigFactory interface, adding a settable product
 * code that is passed to the base init. It also rethrows any exception from the base lifecycle
 * callbacks as an AGSException. Each callback from onAdd through test forwards its arguments
 * unchanged to a base method, usually the one of the same name. The product code is held per
 * instance and read only when init runs, so setProductCode must be called before init to take
 * effect.
 */
package com.esri.arcgis.discovery.servicelib.impl;

import com.esri.arcgis.discovery.servicelib.AGSException;
import com.esri.arcgis.discovery.servicelib.ConfigFactory;
import com.esri.arcgis.discovery.servicelib.EsriProductCode;
import com.esri.arcgis.discovery.servicelib.ServerDirectory;
import com.esri.arcgis.discovery.servicelib.ServiceConfigProperties;
import com.esri.arcgis.discovery.util.Args;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

/**
 * Implements com.esri.arcgis.discovery.servicelib.ConfigFactory and 
 * adds the ability to specify the EsriProductCode.
 *
 */
public class LocalConfigFactory extends ConfigFactoryImpl implements ConfigFactory {

    /**
     * Defaults to SERVER, so an init without a prior setProductCode call passes SERVER to the base
     * class.
     */
    private EsriProductCode productCode = EsriProductCode.SERVER;        

    @Override
    public void setProductCode(EsriProductCode productCode)
            throws RemoteException, AGSException {
        // The check runs before the assignment, so the field only changes once Args.checkForNull
        // has returned.
        Args.checkForNull(productCode);
        this.productCode = productCode;
    }

    @Override
    public void init(String folderName, String serviceName, String serviceType, String cfCLSID, String provider,
            List<ServerDirectory> directories, Map<String, String> env)
            throws AGSException, RemoteException {
        // Catching Exception also wraps RuntimeException and RemoteException into AGSException, so
        // the declared RemoteException never escapes from this method; the same pattern repeats in
        // every callback below.
        try {
            // Inserts the current productCode between serviceType and cfCLSID; calling
            // setProductCode after init does not change an init that has already run.
            super.init(folderName, serviceName, serviceType, productCode, cfCLSID, provider, directories, env);
        } catch(Exception e) {
            throw new AGSException(e);
        }
    }

    @Override
    public Map<String, String> onAdd(final Map<String, String> context)
            throws AGSException, RemoteException {
        try {
            // The map built by the base onAdd is returned as is, with no copy or change.
            return super.onAdd(context);
        } catch(Exception e) {
            throw new AGSException(e);
        }
    }

    @Override
    public void onRemove(ServiceConfigProperties serviceConfigProperties)
            throws AGSException, RemoteException {
        try {
            super.onRemove(serviceConfigProperties);
        } catch(Exception e) {
            throw new AGSException(e);
        }
    }

    @Override
    public void beforeStart(ServiceConfigProperties serviceConfigProperties)
            throws AGSException, RemoteException {
        try {
            super.beforeStart(serviceConfigProperties);
        } catch(Exception e) {
            throw new AGSException(e);
        }
    }

    @Override
    public void onStart(ServiceConfigProperties serviceConfigProperties)
            throws AGSException, RemoteException {
        try {
            super.onStart(serviceConfigProperties);
        } catch(Exception e) {
            throw new AGSException(e);
        }
    }

    @Override
    public Map<String, String> onRename(Map<String, String> context)
            throws AGSException, RemoteException {
        try {
            // As with onAdd, the renamed context from the base class is passed straight back to
            // the caller.
            return super.onRename(context);
        } catch(Exception e) {
            throw new AGSException(e);
        }
    }

    @Override
    public void beforeStop(ServiceConfigProperties serviceConfigProperties)
            throws AGSException, RemoteException {
        try {
            super.beforeStop(serviceConfigProperties);
        } catch(Exception e) {
            throw new AGSException(e);
        }
    }

    @Override
    public void onStop(ServiceConfigProperties serviceConfigProperties)
            throws AGSException, RemoteException {
        try {
            super.onStop(serviceConfigProperties);
        } catch(Exception e) {
            throw new AGSException(e);
        }
    }

    @Override
    public void shutdown() throws AGSException, RemoteException {
        try {
            // The interface's shutdown maps to the base class's cleanup rather than to a method of
            // the same name.
            super.cleanup();
        } catch(Exception e) {
            throw new AGSException(e);
        }
    }

    @Override
    public void test() throws AGSException, RemoteException {
        try {
            super.test();
        } catch(Exception e) {
            throw new AGSException(e);
        }
    }

}
