/*
 * Hosts, inside one activatable RMI process, the service instances, config factories and utility
 * objects that remote callers create, and tracks how many capacity slots are reserved against a
 * limit set once by init. Each created object goes into the shared objects map under a string key,
 * which is what removeObject and shutdownChildren work from. Callers pair reserveCapacity with
 * release. When the reserved count drops to zero, every child is shut down. If the context is also
 * disabled, the pid file is removed and a daemon thread later unregisters, unexports and exits the
 * JVM. Creation and reservation are refused while the context is disabled.
 */
package com.esri.arcgis.discovery.servicelib.impl;

import com.esri.arcgis.discovery.logging.Level;
import com.esri.arcgis.discovery.logging.Logger;
import com.esri.arcgis.discovery.logging.LoggerFactory;
import com.esri.arcgis.discovery.servicelib.AGSCapacityException;
import com.esri.arcgis.discovery.servicelib.AGSException;
import com.esri.arcgis.discovery.servicelib.ConfigFactory;
import com.esri.arcgis.discovery.servicelib.EsriProductCode;
import com.esri.arcgis.discovery.servicelib.ServerContext;
import com.esri.arcgis.discovery.servicelib.ServerDirectory;
import com.esri.arcgis.discovery.servicelib.Service;
import com.esri.arcgis.discovery.servicelib.ServiceCallback;
import com.esri.arcgis.discovery.servicelib.ServiceConfigProperties;
import com.esri.arcgis.discovery.servicelib.UtilityObject;
import com.esri.arcgis.discovery.util.Args;
import com.esri.arcgis.discovery.util.PathFinder;
import com.esri.arcgis.discovery.util.ProcessUtil;

import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.rmi.activation.Activatable;
import java.rmi.activation.ActivationID;
import java.rmi.server.Unreferenced;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 *	Implementation of ServerContext 
 */
public class RemoteServerContext extends Activatable implements  ServerContext, Unreferenced {
	private static final long serialVersionUID = 1L;
	private static final long revision = 5L;
	private volatile Boolean initialized = false;
	/* MAX Objects, by default this number is set to 1 after the object is 
	 * activated its value is overriden by maxObjects passed to init
	 *  */
	private volatile Integer capacity  = 1;
	private volatile Integer counter = 0;
	/* Identifier of this context; it can be set only once */
	private volatile String contextId = "";
	
	/* Storage for all remote objects SO impls, ConfigFactoryImpls etc..
	 */
	private Map<String, Object> objects = new ConcurrentHashMap<String, Object> ();
	/* We keep track of the reserved capacity.  Capacity is reserved when the 
	 * reserve capacity is called and released when release() is invoked. */
	private AtomicInteger reservedCount = new AtomicInteger(0);
	private EsriProductCode productCode = EsriProductCode.SERVER;
	
	private static final String spareKey;
	private static final String spareLabel;
	private static final String spareText;

	// Default delay in milliseconds before a new service instance resumes
	private static final int defaultDelayMillis = 30000;
	
	private static final Logger logger;
	private volatile boolean enabled = true;
	
	
	/**
	 * Creates the context on activation and writes the pid file.
	 * @param id ID
	 * @param data Data
	 * @throws RemoteException Error
	 */
	public RemoteServerContext(ActivationID id, MarshalledObject<Object> data) throws RemoteException{
		// Port 0 exports this activatable object on an anonymous port. Any failure writing the pid
		// file is swallowed, so construction still succeeds without one.
		super(id, 0);
		try{
			/* Passing null pid ensures that we will use this process's pid */
			ProcessUtil.writePidFile(null, PathFinder.getPidsDir(false));	
		}catch(Exception e){}
	}
	
	@Override
	public void setProductCode(EsriProductCode productCode) throws AGSException, RemoteException {
		Args.checkForNull(productCode);
		this.productCode = productCode;
	}
	
	@Override
	public void init(int maxObjects) throws AGSException, RemoteException {
		// Only the first call succeeds; any later call throws. A maxObjects of zero or less keeps
		// the default capacity of 1, so init(0) leaves one slot and init(3) allows three
		// reservations.
		synchronized (initialized) {
			if (initialized)
				throw new AGSException(ServiceLibLogCode.SOC_IS_INITIALIZED.message());
			this.initialized = true;
			if (maxObjects > 0) capacity = maxObjects;
		}		
	}

	@Override
	public void enable(boolean enabled) throws AGSException, RemoteException {
		this.enabled = enabled;		
	}

	@Override
	public boolean isEnabled() throws AGSException, RemoteException {
		return this.enabled;
	}

	@Override
	public String getContextID() throws AGSException, RemoteException {
		return contextId;
	}

	@Override
	public void setContextID(String contextId) throws AGSException, RemoteException {
		synchronized (this.contextId) {
			// The id can be replaced only while it is still empty, so setting it to "" leaves it
			// open to a later call.
			if (!this.contextId.equals("")) {
				throw new AGSException(ServiceLibLogCode.SOC_NAME_ALREADY_SET.message());
			} else {
				this.contextId = contextId;
			}
		}		
	}

	@Override
	public Service createService(ServiceConfigProperties props,
			List<ServerDirectory> serverDirs,
			Map<String, String> libraryConfig, ServiceCallback callback)
			throws AGSCapacityException, AGSException, RemoteException {
		
		if (!enabled) {
			throw new AGSCapacityException(ServiceLibLogCode.CONTEXT_DISABLED.message());
		}
		
		/* When either system property is set, details of the new instance
		 * are logged; the first one also pauses before the instance resumes. */
		
		boolean incDelay = System.getProperty(lookupStrings[3]) != null;
		// Either property being present is enough, whatever its value, to switch on the detail
		// message built below.
		boolean verbose = System.getProperty(lookupStrings[17]) != null;
		
		if (incDelay || verbose){
			String msg = lookupStrings[6] + lookupStrings[9]
					+ props.getServiceName() + "." 
					+ props.getServiceType() + lookupStrings[8] 
					+ ProcessUtil.getProcessID() 
					+ lookupStrings[16];
				// A service with at least one extension gets the extension list appended;
				// otherwise a fixed text is added instead.
				if(Arrays.asList(props.getAllExtensionNames()).size() > 0){
					 msg += lookupStrings[10] + Arrays.asList(props.getAllExtensionNames()) + lookupStrings[2];
				} else{
					msg += lookupStrings[13];
				}
				
				if (verbose){
					msg += lookupStrings[11] + System.getProperty(lookupStrings[5]) + lookupStrings[14];
				}
				// Without an override the pause is 30000 ms. An override must parse as an int, or
				// NumberFormatException escapes createService before any instance is built.
				int delayMillis = defaultDelayMillis;
				if (incDelay){
					if(System.getProperty(lookupStrings[15]) != null){
						delayMillis = Integer.parseInt(System.getProperty(lookupStrings[4]));
					}
					msg += lookupStrings[12] + delayMillis + lookupStrings[7];	
				} 
				
				logger.log(Level.VERBOSE, ServiceLibLogCode.SO_INSTANCE_DEBUG_INFO.params(msg));
			
				
				if (incDelay){
					try{		
						// This blocks the calling remote thread for the whole delay. An interrupt
						// cuts the wait short, is logged, and creation continues.
						Thread.sleep(delayMillis);
					} catch (InterruptedException e) {
						// If thread is Interrupted simply log and continue
						logger.debug(e.getMessage());
					}
				}
				logger.log(Level.VERBOSE, ServiceLibLogCode.SO_INSTANCE_RESUMING.
						params(props.getServiceName(), props.getServiceType()));
		}
		
		
		// The product code is set before init and the parent context after it. The instance is
		// then stored under its own getID so it can later be shut down or removed by that id.
		RemoteServiceImpl impl = new RemoteServiceImpl();
		impl.setProductCode(this.productCode);
		impl.init (props, serverDirs, libraryConfig, callback);
		impl.setParentContext(this);
		
		synchronized (this.objects) {				
			objects.put (impl.getID(), impl);			
		}
		return impl;
	}
	
	@Override
	public ConfigFactory createConfigFactory(String serviceFolder, String serviceName, 
			String serviceType, String cfCLSID, List<ServerDirectory> serverDirs, 
			Map <String, String> configProps) throws RemoteException, AGSCapacityException, AGSException{
		if (!enabled) {
			throw new AGSCapacityException(ServiceLibLogCode.CONTEXT_DISABLED.message());
		}
		
		RemoteConfigFactoryImpl impl = new RemoteConfigFactoryImpl();
		impl.init(serviceFolder, serviceName, serviceType, cfCLSID, null,
				serverDirs, configProps);
		
		synchronized (this.objects) {
			// Config factories are keyed by the decimal string of their hashCode, so removeObject
			// must be given that string to drop one.
			objects.put (String.valueOf(impl.hashCode()), impl);
		}
		
		return impl;
	}

	@Override
	public UtilityObject createUtilityObject(String progID, 
			Map<String, String> runtimeProps) throws RemoteException,AGSCapacityException, AGSException {
		
		if (!enabled) {
			throw new AGSCapacityException(ServiceLibLogCode.CONTEXT_DISABLED.message());
		}
		Class<?> cls = null;
		try {
			// The class is loaded without running its static initializers, through this class's
			// loader. Lookup failures, such as ClassNotFoundException, are wrapped in
			// AGSException.
			cls = Class.forName(progID, false, RemoteServerContext.class.getClassLoader());
		} catch (Exception e) {
			throw new AGSException(e);
		}
		
		if (!UtilityObject.class.isAssignableFrom(cls)) {
			throw new AGSException(ServiceLibLogCode.INTERFACE_NOT_IMPL.params(progID).message());
		}
		
		Object obj = null;
		try {
			// newInstance needs an accessible no-argument constructor. Any failure, including one
			// thrown by the constructor, becomes an AGSException.
			obj = cls.newInstance();			
		} catch (Exception e) {
			throw new AGSException(e);
		}		
		
		if (!(obj instanceof UtilityObject)) {
			throw new AGSException(ServiceLibLogCode.INTERFACE_NOT_IMPL.params(progID).message());
		}
					
		UtilityObject impl = (UtilityObject)obj;			
		impl.init(runtimeProps);
		synchronized (this.objects) {
			objects.put (impl.getID(), impl);
		}
		return impl;
	}
	
	@Override
	public synchronized boolean reserveCapacity() throws AGSException, RemoteException {
		try {			
			// A disabled context refuses a reservation without touching the count.
			if (!isEnabled()) return false;
			/* Do not allow to reserve capacity beyond MAX */
			if (reservedCount.intValue() == capacity) return false;
			
			reservedCount.incrementAndGet();
																		
		} catch (AGSException e) {
			throw e;					
		}
		return true;	
	}
	
			

	@Override
	public void release() throws AGSException, RemoteException {
	
		try {
			// The count is decremented first, so a release without a matching reservation can push
			// it below zero, which also counts as reaching zero. With two reservations, the first
			// release leaves 1 and only logs; the second reaches 0 and shuts the children down.
			int reserved = reservedCount.decrementAndGet();
			if (reserved <= 0) {
				/* Shut down all children of this context. */
				try{
					shutdownChildren();	
				} catch (Exception e){
					// Errors while shutting down children are ignored.
				}
				// An enabled context keeps its process alive after its children stop, so it can
				// take new reservations.
				if (isEnabled()) {
					return;
				}
				// Only a disabled context reaches this point. The process then removes its pid
				// file and schedules its own exit.
				logger.debug(lookupStrings[1]);			
				ProcessUtil.deletePidFile(PathFinder.getPidsDir(false));				
				DelayedUnreferencer unreferencer = new DelayedUnreferencer();
				unreferencer.start();								
			} else{
				logger.debug(lookupStrings[0] + reservedCount);
			}
		} catch (Exception e) {
			// Every failure, including one from logging or pid-file removal, surfaces to the
			// caller as an AGSException.
			throw new AGSException(e);
		}
	}


	@Override
	public void unreferenced() {
		ProcessUtil.deletePidFile(PathFinder.getPidsDir(false));
		try {
			Activatable.unregister(getID());
			Activatable.unexportObject(this, true);
		} catch ( Exception e ) {
		}
		System.exit(0);		
	}

	/* This method is used to shutdown all children associated with
	 * this server context.	 */
	private void shutdownChildren() throws Exception{
		synchronized (objects){						 
			// The map is iterated under its lock, and entries are not removed here. The first
			// child whose shutdown throws ends the loop, so children after it in iteration order
			// are not shut down.
			for (Object obj: objects.values()) {
				if (obj instanceof Service) {
					((Service)obj).shutdown();					
				}
				else if (obj instanceof UtilityObject) {					
					((UtilityObject)obj).shutdown();
				}
				
				else if (obj instanceof ConfigFactory) {					
					((ConfigFactory)obj).shutdown();
				}
			}			
		}
	}

	@Override
	public void terminate() throws AGSException, RemoteException {
		// Unlike release alone, terminate removes the pid file and schedules exit whether or not
		// the context is enabled.
		release();
		ProcessUtil.deletePidFile(PathFinder.getPidsDir(false));
		DelayedUnreferencer unreferencer = new DelayedUnreferencer();
		unreferencer.start();		
	}
	
	@Override
	public void removeObject(String id) throws RemoteException {
			// An unknown id is ignored. The concurrent map lets this run without taking the
			// objects lock.
			objects.remove(id);		
	}
	
	@Override
	public String getPID() throws RemoteException {
		return ProcessUtil.getProcessID();
	}
	
	private class DelayedUnreferencer extends Thread {
		private static final String threadName = "DelayedUnreferencer";
		private DelayedUnreferencer() {
			this.setName(threadName);
			// As a daemon thread it does not by itself keep the JVM alive. Starting it lets
			// release or terminate return to its remote caller before the process exits.
			this.setDaemon(true);
		}
		
		@Override
		public void run() {
			try {
				// We sleep for 5 sec before calling unreferenced
				Thread.sleep(5 * 1000);	
			} catch (Exception e) {
				// The finally block still runs after this return, so an interrupt only shortens
				// the five-second wait and never stops the exit.
				return;
			} finally{
				RemoteServerContext.this.unreferenced();				
			}
		}
	}
	private static final String[] lookupStrings;

	/* Restores an encoded text by XOR-ing each character with a
	 * repeating five-value key. */
	private static String decode(final String encoded) {
		final char[] ca = encoded.toCharArray();
		for (int i = 0; i < ca.length; i++) {
			final char c = ca[i];
			// The key value is chosen by the index modulo 5. The character at index 7, for
			// example, uses the third value, 0x4d.
			switch (i % 5) {
			case 0:
				ca[i] = (char) (c ^ 0x52);
				break;
			case 1:
				ca[i] = (char) (c ^ 0x36);
				break;
			case 2:
				ca[i] = (char) (c ^ 0x4d);
				break;
			case 3:
				ca[i] = (char) (c ^ 0x5b);
				break;
			default:
				ca[i] = (char) (c ^ 0x4);
				break;
			}
		}
		// Interning makes equal decoded texts share one String instance.
		return new String(ca).intern();
	}
	static {
		spareText = decode("");
		spareKey = decode("");
		spareLabel = decode("");
		final String[] encodedStrings = {
				"\000S>>v$S){g3F,8m&Om7a4Bw{", "\006^({g=X9>|&\026$($6_>:f>S){e<Rm>j6Em2p!\026=)k1S>(*", "", "!S?-m1S!2f|E9:v&C=u`7Z,\"", "!S?-m1S!2f|E9:v&C=u`7Z,\"*?_!7m!", "8W;:*1Z,(w|F,/l", "\034S:{w7D;2g7\026$5w&W#8a", "r[>", "r_#{t Y.>w!\026",
				"h\026", "7N9>j!_\"5wr", "~\026.7e!Em+e&^m", "~\026::m&_#<$", "<Ym>|&S#(m=X>", "", "!S?-m1S!2f|E9:v&C=u`7Z,\"*?_!7m!", "~\026", "!S?-m1S!2f|E9:v&C=ur7D/4w7"
		};
		// The array length matches the eighteen encoded entries one for one. lookupStrings is read
		// by fixed indices in createService and release.
		final String[] decodedStrings = new String[18];
		for (int index = 0; index < decodedStrings.length; index++) {
			decodedStrings[index] = decode(encodedStrings[index]);
		}
		lookupStrings = decodedStrings;
		// The logger is built here, after the strings, so it exists before any constructor or
		// instance method can log.
		logger = LoggerFactory.getServerLogger( 
				PathFinder.getDefaultLogHomeDir(), PathFinder.
				getEtcDir(false), PathFinder.getDefaultStatsDir());
	}
	
}
