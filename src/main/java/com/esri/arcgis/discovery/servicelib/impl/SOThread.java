/*
 * Runs one service's server object on a dedicated daemon thread. The constructor only gathers
 * settings. run() initializes the engine, builds a server object factory, creates and constructs
 * the object with the service properties and environment, and counts down the init latch whether
 * that succeeds or fails. It then loops taking requests from the inbound queue and routes each by
 * type to the server object or a cached extension, going through an interceptor extension when one
 * is configured. It puts a response for each handled request on the outbound queue. While idle it
 * runs recycling and keep-alive checks that can hand over to the callback, and a ShutdownRequest
 * queued by stopThread ends the loop.
 */
package com.esri.arcgis.discovery.servicelib.impl;

import com.esri.arcgis.addinframework.TypeChecker;
import com.esri.arcgis.discovery.BinaryRequest;
import com.esri.arcgis.discovery.BinaryResponse;
import com.esri.arcgis.discovery.HttpMethod;
import com.esri.arcgis.discovery.Request;
import com.esri.arcgis.discovery.RequestTarget;
import com.esri.arcgis.discovery.Response;
import com.esri.arcgis.discovery.RestRequest;
import com.esri.arcgis.discovery.RestResponse;
import com.esri.arcgis.discovery.SchemaRequest;
import com.esri.arcgis.discovery.SchemaResponse;
import com.esri.arcgis.discovery.SecurityCredential;
import com.esri.arcgis.discovery.SoapRequest;
import com.esri.arcgis.discovery.SoapResponse;
import com.esri.arcgis.discovery.WebRequest;
import com.esri.arcgis.discovery.WebResponse;
import com.esri.arcgis.discovery.WebResponseDataType;
import com.esri.arcgis.discovery.WsdlRequest;
import com.esri.arcgis.discovery.WsdlResponse;
import com.esri.arcgis.discovery.logging.Level;
import com.esri.arcgis.discovery.logging.Logger;
import com.esri.arcgis.discovery.logging.LoggerFactory;
import com.esri.arcgis.discovery.servicelib.AGSActivationException;
import com.esri.arcgis.discovery.servicelib.EsriProductCode;
import com.esri.arcgis.discovery.servicelib.PathUtil;
import com.esri.arcgis.discovery.servicelib.ServerDirectory;
import com.esri.arcgis.discovery.servicelib.ServerDirectoryType;
import com.esri.arcgis.discovery.servicelib.ServiceCallback;
import com.esri.arcgis.discovery.servicelib.ServiceConfigProperties;
import com.esri.arcgis.discovery.servicelib.type.ExtensionTypeInfo;
import com.esri.arcgis.discovery.servicelib.type.TypeManager;
import com.esri.arcgis.discovery.util.AGSIPUtil;
import com.esri.arcgis.discovery.util.Args;
import com.esri.arcgis.discovery.util.EJBRunningTable;
import com.esri.arcgis.discovery.util.PathFinder;
import com.esri.arcgis.discovery.util.ProcessUtil;
import com.esri.arcgis.discovery.util.ServiceNameBuilder;
import com.esri.arcgis.discovery.util.Stopwatch;
import com.esri.arcgis.discovery.util.WSDLUtil;
import com.esri.arcgis.interop.AutomationException;
import com.esri.arcgis.interop.Cleaner;
import com.esri.arcgis.server.IServerObject;
import com.esri.arcgis.server.IServerObjectExtension;
import com.esri.arcgis.server.IServerObjectExtensionManager;
import com.esri.arcgis.server.IServerObjectExtensionManagerProxy;
import com.esri.arcgis.server.ServerEnvironmentXHelper;
import com.esri.arcgis.server.ServerObjectFactoryX;
import com.esri.arcgis.system.EngineInitializer;
import com.esri.arcgis.system.IObjectActivate;
import com.esri.arcgis.system.IObjectActivateProxy;
import com.esri.arcgis.system.IObjectConstruct;
import com.esri.arcgis.system.IObjectConstructProxy;
import com.esri.arcgis.system.IPropertySet;
import com.esri.arcgis.system.IRESTRequestHandler;
import com.esri.arcgis.system.IRESTRequestHandlerProxy;
import com.esri.arcgis.system.IRequestHandler;
import com.esri.arcgis.system.IRequestHandler2;
import com.esri.arcgis.system.IRequestHandler2Proxy;
import com.esri.arcgis.system.IRequestHandlerProxy;
import com.esri.arcgis.system.IWebRequestHandler;
import com.esri.arcgis.system.IWebRequestHandlerProxy;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Every call into the server object and its extensions happens on this one thread. Cleaner
 * tracking is per thread, so the release in shutdownServerObject must also run here.
 */
public class SOThread extends Thread {
	/**
	 * serviceID is only the key for the recycling table; the four fields after it are copied from
	 * the config properties in the constructor.
	 */
	protected String serviceID = null;
	protected String soCLSID = null;
	protected String folder = null;
	protected String serviceName = null;
	protected String serviceType = null;
	
	/**
	 * Built from folder and service name; used as the object name at creation, as an environment
	 * property and in log codes.
	 */
	protected String fqServiceName = null;
	protected ServiceConfigProperties properties = null;
	protected List<ServerDirectory> dirs = null;
	/**
	 * Fed by the owner and by stopThread; polled only by run().
	 */
	protected BlockingQueue<Request> inQueue = null;
	/**
	 * Receives request responses, the init failure or startup error response, and
	 * RestartNowResponse from the recovery checks.
	 */
	protected BlockingQueue<Response> outQueue = null;

	// counted down once initialization has finished or failed
	protected CountDownLatch initLatch = null;
	protected volatile boolean bStopThread = false;
	
	/**
	 * When non-null it is passed to the factory as the job registry path.
	 */
	protected String soJobRegDir = null;
	protected String logDir = null;
	
	/**
	 * Created at field initialization, before the constructor body, which snapshots its level and
	 * config below.
	 */
	protected Logger logger = LoggerFactory.getServerLogger(PathFinder.getDefaultLogHomeDir(), PathFinder.getEtcDir(false), PathFinder.getDefaultStatsDir());

	/**
	 * Last log level pushed to the server object; handleRequest compares it with the logger's
	 * current level and pushes any change. If it is null after construction, level changes are
	 * never pushed.
	 */
	protected Level logLevel = null;
	
	/**
	 * Config sizes are in MB and the factory expects bytes: 10 gives 10485760. Values of 2048 or
	 * more overflow int.
	 */
	private static final int BYTES_PER_MB = 1024 * 1024;
	
	//
	// server object related
	//
	protected IServerObject iServerObject = null;
	/**
	 * Set only when the server object implements IObjectActivate; null turns off server object
	 * activation and the keep-alive probe.
	 */
	protected IObjectActivate soIObjectActivate = null;
	/**
	 * After a successful init exactly one of these two is set, and the IRequestHandler2 form is
	 * preferred.
	 */
	protected IRequestHandler2 soIReqHandler2 = null;
	protected IRequestHandler soIReqHandler = null;
	/**
	 * Creates the server object and is later used to shut it down.
	 */
	protected ServerObjectFactoryX soFactory = null;
	/**
	 * Extension cache filled on first use; keys are lowercased extension names plus the
	 * interceptor name as given. Only this thread touches it.
	 */
	protected Map<String, IServerObjectExtension> mapOfSOEs = new HashMap<String, IServerObjectExtension>();
	/**
	 * Holds the environment that handleRequest refreshes before each request.
	 */
	protected ServerEnvironmentXHelper serverEnvHelper = null;
	protected EsriProductCode productCode = null;

	/**
	 * Null turns off both the recycling and the keep-alive recovery.
	 */
	private ServiceCallback callback = null;

	/**
	 * An empty queue makes poll return null after this long, so idle checks run about every 5
	 * seconds.
	 */
	private static final int POLL_TIMEOUT_SECONDS = 5;
	/**
	 * Set once recovery starts, and no code in this class clears it, so from then on both checks
	 * return at once.
	 */
	private boolean recoveryInProgress = false;
	/**
	 * Starts at 0, so the first idle keep-alive check after init finds the interval elapsed and
	 * probes right away.
	 */
	private long lastActivityTime = 0L;
	/**
	 * Seconds from the config times 1000, e.g. 60 gives 60000. A negative config value stays
	 * negative and turns the probe off; 0 probes on every idle poll.
	 */
	private long keepAliveIntervalMillis = -1L;
	/**
	 * The recycling check is throttled to once per recycleCheckIntervalMillis, about every third
	 * idle poll at the 5 second poll timeout.
	 */
	private long lastRecycleCheckTime = 0L;
	private long recycleCheckIntervalMillis = 15000L;

	/**
	 * Tracks running instances to decide when this instance is recycled.
	 */
	protected EJBRunningTable runningEJBs = null;
	
    /**
     * Extra environment properties, added once to the server environment during init.
     */
    protected Map<String, String> env = null;
    
    /**
     * Size in MB last pushed to the server environment, compared with the logger config on each
     * request.
     */
    private int maxLogFileSize;
	/**
	 * Type name of the first configured extension whose type info marks it as an interceptor; null
	 * when none matches or the lookup throws.
	 */
	protected String interceptor = null;

	// obfuscated message texts, decoded once at class load
	private static final String[] STRINGS;

	static {
		// Entries are read by fixed index throughout the class, so their positions must not
		// change.
		String[] encoded = {
			"\023\004v\004`?%g=t42\177\020g", "\023\001v\027G?'f\020f.\036r\033q63a", "\016>vU|4%g\024{933\034fz$v\026l9:v\021;", "", "\023\004V&A\0103b\000p)\"[\024{>:v\007", "", "\0238g\020g93c\001p>\023k\001p4%z\032{", "\024\031@!T\016", "", "",
			"\011\002R!", "", "\0103b\000p)\"Z1", "\011#c\005z(\"`<{.3a\026p*\"|\007", ".$f\020", "", "", "", "", "\016>vUv58}\020v.?|\033fz9uUa233\034{)\"r\033v?vr\007pz%g\024y?x",
			"\011\"r\007a/&V\007g5$)", "", "", "\004\027f\001z77g\034z4\023k\026p*\"z\032{", "", "\037$a\032gzfk", "", "", "", "",
			"\0113a\003|93G\014e?", "", "", "", "", "\0113a\003|93]\024x?", "", "", "\023\031q\037p9\"P\032{)\"a\000v.", "",
			"", "", "", "", "\023\004v\004`?%g=t42\177\020gh", ""
		};
		// Each entry is decoded once here; STRINGS is assigned only after the whole array is
		// filled.
		String[] decoded = new String[encoded.length];
		for (int idx = 0; idx < encoded.length; idx++) {
			decoded[idx] = decode(encoded[idx]);
		}
		STRINGS = decoded;
	}

	/**
	 * XORs each char with a mask chosen by position mod 5: positions 0 to 4 use 90, 86, 19, 117
	 * and 21, then the cycle repeats, so position 7 uses 19. The result is interned, so equal
	 * texts share one instance.
	 */
	private static String decode(String text) {
		char[] chars = text.toCharArray();
		for (int pos = 0; pos < chars.length; pos++) {
			int mask;
			switch (pos % 5) {
			case 0:
				mask = 90;
				break;
			case 1:
				mask = 86;
				break;
			case 2:
				mask = 19;
				break;
			case 3:
				mask = 117;
				break;
			default:
				mask = 21;
				break;
			}
			chars[pos] = (char) (chars[pos] ^ mask);
		}
		return new String(chars).intern();
	}
    
	/**
	 * Only records settings and snapshots logger config; the object is created later in run(), so
	 * the caller must start the thread and wait on initLatch.
	 */
	public SOThread(String serviceID, EsriProductCode productCode, ServiceConfigProperties properties, Map<String, String> env, 
			List<ServerDirectory> dirs, String jobRegPath, BlockingQueue<Request> inQueue, BlockingQueue<Response> outQueue, CountDownLatch initLatch) throws Exception {
		super();
		this.serviceID = serviceID;
		this.productCode = productCode;
		this.properties = properties;
		this.env = env;

		this.soCLSID = properties.getServerObjectClsid();
		this.folder = properties.getFolder();
		this.serviceName = properties.getServiceName();
		this.serviceType = properties.getServiceType();

		// The third argument is passed as null.
		this.fqServiceName = ServiceNameBuilder.buildClassicFQServiceName(folder, serviceName, null);
		
		// Find if there is an extension which is an interceptor
		try {
			// The first matching extension wins; any exception during the lookup leaves the
			// service without an interceptor.
			String[] extensionNames = properties.getAllExtensionNames();
			for (String name : extensionNames) {
				ExtensionTypeInfo typeInfo = TypeManager.getTypeManager().getExtensionTypeInfo(serviceType, name);
				if(typeInfo != null && typeInfo.getInfoProperty(STRINGS[13]) != null && typeInfo.getInfoProperty(STRINGS[13]).equalsIgnoreCase(STRINGS[14])){
					interceptor = name;
					break;
				}
			}
		} catch (Exception e) {
			interceptor = null;
		}

		// Seconds to milliseconds; see keepAliveIntervalMillis for how negative and zero values
		// act.
		this.keepAliveIntervalMillis = properties.getKeepAliveInterval() * 1000L;

		// Table shared through the runtime directory, which decides in checkInstanceRecycling when
		// this instance is recycled.
		this.runningEJBs = new EJBRunningTable(folder, serviceName, serviceType, PathFinder.getRuntimeDir(false));
		
		this.dirs = dirs;
		this.soJobRegDir = jobRegPath;
		this.inQueue = inQueue;
		this.outQueue = outQueue;
		this.initLatch = initLatch;
		
		// These snapshots let handleRequest spot later logger config changes and push them to the
		// server object.
		this.logLevel = logger.getLevel();
		this.logDir = logger.getConfig().getLogDir();
		this.maxLogFileSize = logger.getConfig().getMaxLogFileSize();

		// A daemon thread does not keep the JVM alive on its own.
		setName(STRINGS[15]);
		setDaemon(true);
	}

	/**
	 * Entry point of the thread: creates and initializes the server object, then processes requests.
	 */
	@Override
	public void run() {
		// Times init only; the elapsed time goes into the success log after the latch is released.
		Stopwatch sw = new Stopwatch();
		sw.startMillis();
		try {
			logger.debug(STRINGS[24]);
			// The engine must be initialized for this product before any factory or server object
			// call.
			EngineInitializer.initializeServer(productCode.toInt());

			logger.debug(STRINGS[42]);
			//
			// Setup objects factory with stp and usr addins directories
			//
			Cleaner.trackObjectsInCurrentThread();
			soFactory = new ServerObjectFactoryX();
			soFactory.setProductCode(productCode.toInt());
			soFactory.addAddInFolder(PathFinder.getUsrExtnDir(true));
			soFactory.addAddInFolder(PathFinder.getServerExtnDir(true));

			try {
				// A non-numeric process ID leaves the factory's process id unset, and init goes
				// on.
				soFactory.setProcessId(Integer.parseInt(ProcessUtil.getProcessID()));
			} catch (NumberFormatException nfe) {
			}

			if( soJobRegDir != null) {
				logger.debug(STRINGS[33]);
				soFactory.setJobRegistryPath(soJobRegDir);
			}
				
			if( logDir != null) {
				// Per-service log directory derived from the base log dir, folder, name and type.
				String fqLogDir = PathUtil.getServiceLogDir(logDir, folder, serviceName, serviceType);
				logger.debug(STRINGS[34]+fqLogDir);
				soFactory.setLogDirectoryPath(fqLogDir);
			}

			if(logger.getLevel()!=null){
				logger.debug(STRINGS[37]+logger.getLevel().toString());
				soFactory.setLogLevel(logger.getLevel().toString());
			}

			// A size of 0 or less leaves the factory at its own default.
			if(logger.getConfig().getMaxLogFileSize() > 0){
				logger.debug(STRINGS[29]+ logger.getConfig().getMaxLogFileSize()*BYTES_PER_MB+STRINGS[41]);
				soFactory.setMaxLogFileSize((logger.getConfig().getMaxLogFileSize())*BYTES_PER_MB);
			}

			//
			// Property set for CreateObject call to instantiate SO.
			//
			IPropertySet soProps = PropertySetConverter.toPropertySet(properties);

			//
			// SO Instantiation
			//
			logger.debug(STRINGS[27]+fqServiceName);
			iServerObject = soFactory.createServerObject(soCLSID, fqServiceName, serviceType, soProps);
			logger.debug(STRINGS[28]+fqServiceName);

			//
			// Initialize the service
			//
			serverEnvHelper = new ServerEnvironmentXHelper();

			serverEnvHelper.addEnvProperty(STRINGS[35], fqServiceName);
			serverEnvHelper.addEnvProperty(STRINGS[30], serviceType);
			
			int maxErrorReportFileCount = logger.getConfig().getMaxErrReportFileCount();
			// Only a count of exactly 0 turns crash dumps off; any other value, negative included,
			// turns them on.
			serverEnvHelper.enableCrashDumpGeneration(maxErrorReportFileCount != 0);
			
			if (env != null) {
				Iterator<String> iter = env.keySet().iterator();
				while(iter.hasNext()) {
					String key = iter.next();
					serverEnvHelper.addEnvProperty(key, env.get(key));
				}
			}

			serverEnvHelper.changeLogMachineName(AGSIPUtil.getFQLocalHost());

			// Directory types that toDirectoryTypeCode maps to -1 are skipped instead of failing
			// init.
			if(dirs!=null){
				for(ServerDirectory dir: dirs){
					int dirType = toDirectoryTypeCode(dir.getType());
					if(dirType==-1) continue;
					serverEnvHelper.addServerDirectory(dir.getPath(), dir.getUrl(), dir.getDescription(), 0, 0, dirType);
				}
			}

			logger.debug(STRINGS[26]+soCLSID);
			
			IObjectConstruct objConstruct = null;

			//
			// Initialize SO, SOE, handle construct using proxy
			//
			if(TypeChecker.instanceOf(iServerObject, IObjectConstruct.class)){
				objConstruct = new IObjectConstructProxy(iServerObject);
			}
			else {
				String errMsg = ServiceLibLogCode.INTERFACE_NOT_IMPL.params(STRINGS[38]).message();
				logger.debug(errMsg);
				throw new Exception(errMsg);
			}

			String errorDescription = null;

			try {
				// An AutomationException whose description starts with a fixed prefix counts as a
				// reported startup error: the prefix is removed and the rest is queued as a
				// StartupResponse. Any other failure goes to the outer catch.
				objConstruct.construct(soProps);
			} catch (AutomationException e) {
				errorDescription = e.getDescription();
				if(errorDescription != null && errorDescription.startsWith(STRINGS[20])){
					// SO failed to startup and has provided an error message, send the failure response back
					StartupResponse startupResponse = new StartupResponse();
					startupResponse.setStartupErrors(errorDescription.replaceFirst(STRINGS[20], ""));
					logger.debug(STRINGS[43]+startupResponse.getStartupErrors());
					sendResponse(startupResponse);
				} else {
					throw e;
				}
			}

			logger.debug(STRINGS[36]+soCLSID);
			
			if(interceptor!=null && ! interceptor.isEmpty()){
				logger.log(Level.INFO, ServiceLibLogCode.INTERCEPTOR_DEPLOYED.params(fqServiceName));
			}
			// Optional; without it there is no server object activation per request and no
			// keep-alive probe.
			if(TypeChecker.instanceOf(iServerObject, IObjectActivate.class)){
				soIObjectActivate = new IObjectActivateProxy(iServerObject);
				logger.debug(STRINGS[31]);
			}

			// A server object with neither handler interface fails init, because every request
			// path needs one of them.
			if(TypeChecker.instanceOf(iServerObject, IRequestHandler2.class)){
				soIReqHandler2 = new IRequestHandler2Proxy(iServerObject);
				logger.debug(STRINGS[21]);
			} 
			else if(TypeChecker.instanceOf(iServerObject, IRequestHandler.class)){
					soIReqHandler = new IRequestHandlerProxy(iServerObject);
					logger.debug(STRINGS[40]);
			} 
			else {
				String errMsg = ServiceLibLogCode.INTERFACE_NOT_IMPL.params(STRINGS[44]).message();
				logger.debug(errMsg);
				throw new Exception(errMsg);
			}
		} 
		catch (Throwable th) {
			String msg = "";
			if (th instanceof AutomationException) {
				msg = th.getMessage().replaceAll(STRINGS[23], STRINGS[25]+Long.toHexString(((AutomationException)th).getCode()));
			}
			logger.log(Level.SEVERE, ServiceLibLogCode.SO_FAILED_TO_INITIALIZE.params(fqServiceName, msg));
			// Report the failure back and stop this thread.
			EmptyResponse response = new EmptyResponse();
			response.setException(th);
			sendResponse(response);
			// The thread ends here. The finally block still counts down, and since sendResponse
			// runs first, the failure response is already queued when waiters wake.
			return;
		}
		finally{
			// Runs on success and on failure alike, so a caller waiting on initLatch is never left
			// blocked by a failed init.
			initLatch.countDown();
		}

		sw.stopMillis();
		// Log the successful SO creation event
		logger.log(Level.INFO, ServiceLibLogCode.SO_INSTANCE_CREATE_SUCCEEDED.params(fqServiceName), sw.elapsedTime());

		//
		// Process inbound requests
		//
		while (true) {
			try {
				Request req = pollRequest();
				// Null means the poll timed out or was interrupted.
				if (req == null) { // no request: check recycling and keep-alive
					checkInstanceRecycling();
					checkKeepAlive();
					continue;
				}
				this.logger.debug(STRINGS[22]);
				// Shutdown gets no response, and requests queued behind it are not handled.
				if (req instanceof ShutdownRequest) {
					logger.debug(STRINGS[32]);
					shutdownServerObject();
					break;
				}
				// Activity time is updated only after a handled request, so a request that throws
				// does not put off the next keep-alive probe.
				Response resp = handleRequest(req);
				sendResponse(resp);
				checkInstanceRecycling();
				this.lastActivityTime = System.currentTimeMillis();
			} 
			catch (AutomationException ae) {
				logger.debug(STRINGS[39]+ae.getMessage());
				EmptyResponse response = new EmptyResponse();
				response.setException(ae);
				sendResponse(response);
			} 
			catch (IOException ioe) {
				logger.debug(STRINGS[39]+ioe.getMessage());
				EmptyResponse response = new EmptyResponse();
				response.setException(ioe);
				sendResponse(response);					
			}
			catch (UnsupportedOperationException uoe) {
				logger.debug(STRINGS[39]+uoe.getMessage());
				EmptyResponse response = new EmptyResponse();
				response.setException(uoe);
				sendResponse(response);	
					
			} 
			catch (AGSActivationException agsAe) {
				logger.debug(STRINGS[45]+agsAe.getMessage());
				EmptyResponse response = new EmptyResponse();
				response.setException(agsAe);
				sendResponse(response);
				throw new RuntimeException(agsAe);
			}	
			catch (Throwable ex) {
				logger.debug(STRINGS[39]+ex.getMessage());
				EmptyResponse response = new EmptyResponse();
				response.setException(ex);
				sendResponse(response);
				throw new RuntimeException(ex);
			}
		}
	}
	
	/**
	 * Queues the shutdown behind any requests already waiting. BlockingQueue.add throws
	 * IllegalStateException if a bounded queue is full.
	 */
	public void stopThread(){
		ShutdownRequest srequest = new ShutdownRequest();
		this.inQueue.add(srequest);
	}
	
	public void setLogger(Logger logger) {
		this.logger = logger;
	}

	/**
	 * Synchronized so that a callback set from another thread is visible to readers through
	 * getCallback.
	 */
	public synchronized void setCallback(ServiceCallback callback) {
		this.callback = callback;	
	}
	
	public synchronized ServiceCallback getCallback() {
		return callback;	
	}


	/**
	 * Refreshes the server environment (user, request ID, request properties, log settings, job
	 * ID), then resolves an extension, activates, dispatches by request type, deactivates in
	 * finally and warns on null payloads. When an interceptor is configured it receives every
	 * request, and the extension it would have gone to is recorded in the environment.
	 */
	private Response handleRequest(Request req) throws AutomationException, IOException, AGSActivationException{
		Args.checkForNull(req);

		// Get Security Credentials from client request
		if (req.getSecurityCredential() != null) {
			SecurityCredential creds = req.getSecurityCredential();
			serverEnvHelper.setUserInfo(creds.toUserInfoString());
		}
		else { // no credential: set user info to an empty string
			serverEnvHelper.setUserInfo("");
			logger.debug(STRINGS[8]);
		}

		//
		// pass request ID as an environment property
		//
		serverEnvHelper.addEnvProperty(STRINGS[12], req.getRequestID());
		
		// Request properties are added after the request ID, so a property with the same key
		// replaces it.
		Iterator<Map.Entry<String, String>> iter = req.getAllEnvProperties().entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			serverEnvHelper.addEnvProperty(entry.getKey(), entry.getValue());
		}
		
		//
		// Log level check
		//
		if (logLevel != null && logger.getLevel() != logLevel) {
			logger.debug(String.format(STRINGS[9], logLevel, logger.getLevel()));
			logLevel = logger.getLevel();
			serverEnvHelper.changeLogLevel(logger.getLevel().toString());
		}

		//
		// log dir/level changes
		//		
		if (logDir != null && !logDir.equalsIgnoreCase(logger.getConfig().getLogDir())) {
			try {
				logDir = logger.getConfig().getLogDir();
				serverEnvHelper.changeLogDirectory(PathUtil.getServiceLogDir(logDir, folder, serviceName, serviceType));
			} catch (Exception e) {
			}
		}

		//
		// Log max file size change.
		//
		if(maxLogFileSize != logger.getConfig().getMaxLogFileSize()){
			try{
				maxLogFileSize = logger.getConfig().getMaxLogFileSize();
				serverEnvHelper.changeMaxLogFileSize(maxLogFileSize*BYTES_PER_MB);
			} catch (Exception e){
			}
		}
		
		//
		// Crash dump file count checking and action
		//
		int maxErrorReportFileCount = logger.getConfig().getMaxErrReportFileCount();
		serverEnvHelper.enableCrashDumpGeneration(maxErrorReportFileCount != 0);
		// usage meter settings.
		if (logger.getConfig().isUsageMeteringEnabled()) {
			serverEnvHelper.changeLogLevel(STRINGS[10]);
		} else {
			serverEnvHelper.changeLogLevel(STRINGS[7]);
		}

		if (req.getJobID() != null) {
			logger.debug(STRINGS[11]);
			serverEnvHelper.setJobID(req.getJobID());
		} // done with environment properties update.
		
		IServerObjectExtension soe = null;
		IObjectActivate objectActivateSOE = null;
		String matchedExtn = null;
		
		// With an interceptor, any named extension is still resolved and activated, but the
		// interceptor handles the request.
		if (interceptor!=null && ! interceptor.isEmpty()) {
			try {
				if (req.getExtension() != null && !req.getExtension().isEmpty()) {
					serverEnvHelper.addEnvProperty(STRINGS[6], req.getExtension());
				}
				
				//
				// Look up the interceptor extension, caching it.
				//
				IServerObjectExtension soeInterceptor = null;
				// The interceptor is cached under its name as given; a missing one fails the
				// request with IOException and the loop goes on.
				if (! mapOfSOEs.containsKey(interceptor)) {
					IServerObjectExtensionManager soem = new IServerObjectExtensionManagerProxy(iServerObject);
					soeInterceptor = soem.findExtensionByTypeName(interceptor);
					if (soeInterceptor == null) {
						String errMsg = ServiceLibLogCode.EXTN_NOT_FOUND.params(interceptor).message();
						this.logger.debug(errMsg);
						throw new IOException(errMsg);
					}
					// Add the interceptor extension to the cache.
					mapOfSOEs.put(interceptor, soeInterceptor);				
				} else {
					// Interceptor exists in cache, retrieve it.
					soeInterceptor = mapOfSOEs.get(interceptor);
				}

				//
				// Handle regular extension requests, if any.
				//
				if (req.getExtension() != null && !req.getExtension().isEmpty()) {
					// Lowercasing the key means "MyExt" and "myext" share one cache entry and one
					// lookup.
					String extnName = req.getExtension().toLowerCase();
					if (! mapOfSOEs.containsKey(extnName)) {
						IServerObjectExtensionManager soem = new IServerObjectExtensionManagerProxy(iServerObject);
						soe = soem.findExtensionByTypeName(extnName);

						if (soe == null) {
							String errMsg = ServiceLibLogCode.EXTN_NOT_FOUND.params(extnName).message();
							this.logger.debug(errMsg);
							throw new IOException(errMsg);
						}

						// add SOE into the cache.
						this.mapOfSOEs.put(extnName, soe);
					} else {
						// SOE already exists in cache, retrieve it.
						soe = this.mapOfSOEs.get(extnName);
					}
					
					//
					// Start activate SOE
					//
					if (TypeChecker.instanceOf(soe, IObjectActivate.class)) {
						// extension has activate and deactivate methods
						this.logger.debug(ServiceLibLogCode.SOE_IMPL_ACTIVATE.params(req.getExtension()).message());
						objectActivateSOE = new IObjectActivateProxy(soe);
						// A failed extension activate is not wrapped, so it reaches run as an
						// AutomationException and the loop continues.
						objectActivateSOE.activate();
					}
				} else if (req.getRequestTarget() == RequestTarget.SERVER_OBJECT) {
					// SO level activation/deactivation
					if (soIObjectActivate != null) {
						try {
							soIObjectActivate.activate();
						}
						catch(Exception ex){
							// Wrapping marks an activation failure, which run treats as fatal
							// after reporting it.
							throw new AGSActivationException(ex);
						}
					}
				}
				
				//
				// The interceptor handles the request
				//
				Response resp = null;
				// WSDL requests are built from files and do not use the interceptor.
				try {
					if (req instanceof SoapRequest) {
						resp = handleSoapRequest((SoapRequest) req, soeInterceptor);
					} else if (req instanceof BinaryRequest) {
						resp = handleBinaryRequest((BinaryRequest) req, soeInterceptor);
					} else if (req instanceof RestRequest) {
						resp = handleRestRequest((RestRequest) req, soeInterceptor);
					} else if (req instanceof WebRequest) {
						resp = handleWebRequest((WebRequest) req, soeInterceptor);
					} else if (req instanceof SchemaRequest) {
						resp = handleSchemaRequest((SchemaRequest) req, soeInterceptor);
					} else if (req instanceof WsdlRequest) {
						resp = handleWsdlRequest((WsdlRequest) req);
					} else {
						throw new IOException(ServiceLibLogCode.UNKNOWN_REQUEST_TYPE.message());
					}
				} finally {
					//
					// Finish the deactivate SOE invocation, if any
					//
					switch (req.getRequestTarget()) {
					case SERVER_OBJECT_EXTENSION:
						if (objectActivateSOE != null) {
							objectActivateSOE.deactivate();
						}
						break;
					case SERVER_OBJECT:
						//
						// SO level deactivation
						//
						if (soIObjectActivate != null) {
							soIObjectActivate.deactivate();
						}
						break;
					}
				}
				
				// Empty payloads are logged as warnings but still returned.
				if (soeInterceptor != null) {
					//
					// Warn when the handler returned a null payload
					//
					if (resp instanceof SoapResponse && ((SoapResponse) resp).getResponse() == null) {
						logger.log(Level.WARNING, ServiceLibLogCode.NULL_RESPONSE_RETURNED.params(interceptor));
					}

					if (resp instanceof BinaryResponse) {
						if (((BinaryResponse) resp).getResponse() == null) {
							logger.log(Level.WARNING, ServiceLibLogCode.NULL_RESPONSE_RETURNED.params(interceptor));
						}
					}

					if (resp instanceof RestResponse) {
						if (((RestResponse) resp).getResponse() == null) {
							logger.log(Level.WARNING, ServiceLibLogCode.NULL_RESPONSE_RETURNED.params(interceptor));
						}
					}

					if (resp instanceof WebResponse) {
						if (((WebResponse) resp).getResponse() == null) {
							logger.log(Level.WARNING, ServiceLibLogCode.NULL_RESPONSE_RETURNED.params(interceptor));
						}
					}

					if (resp instanceof SchemaResponse) {
						if (((SchemaResponse) resp).getResponse() == null) {
							logger.log(Level.WARNING, ServiceLibLogCode.NULL_RESPONSE_RETURNED.params(interceptor));
						}
					}
					
					if (resp instanceof WsdlResponse) {
						if (((WsdlResponse) resp).getResponse() == null) {
							logger.log(Level.WARNING, ServiceLibLogCode.NULL_RESPONSE_RETURNED.params(interceptor));
						}
					}
				}
				return resp;
			} finally {
				// Remove the intercepted service related details.
				try { serverEnvHelper.removeEnvProperty(STRINGS[6]); } catch (IOException ioe) {}
			}
		}  else {
			// Without an interceptor, an extension is looked up only for extension targets, and
			// getExtension must then be non-null.
			if (req.getRequestTarget() == RequestTarget.SERVER_OBJECT_EXTENSION) {
				matchedExtn = req.getExtension().toLowerCase();
				if (! mapOfSOEs.containsKey(matchedExtn)) {
					IServerObjectExtensionManager soem = new IServerObjectExtensionManagerProxy(iServerObject);
					soe = soem.findExtensionByTypeName(matchedExtn);

					if (soe == null) {
						String errMsg = ServiceLibLogCode.EXTN_NOT_FOUND.params(matchedExtn).message();
						this.logger.debug(errMsg);
						throw new IOException(errMsg);
					}

					// add SOE into the map
					this.mapOfSOEs.put(matchedExtn, soe);

				} else {
					// SOE already exists in map, retrieve it
					soe = this.mapOfSOEs.get(matchedExtn);
				}

				// Start activate SOE
				if (TypeChecker.instanceOf(soe, IObjectActivate.class)) {
					// extension has activate and deactivate methods
					this.logger.debug(ServiceLibLogCode.SOE_IMPL_ACTIVATE.params(matchedExtn).message());
					objectActivateSOE = new IObjectActivateProxy(soe);
					objectActivateSOE.activate();
				}
			}

			if (req.getRequestTarget() == RequestTarget.SERVER_OBJECT) {
				//
				// SO level activation/deactivation
				//
				if (soIObjectActivate != null) {
					// A failure is wrapped as AGSActivationException, which ends the thread once
					// run has reported it.
					try {
						soIObjectActivate.activate();
					}catch(Exception ex){
						throw new AGSActivationException(ex);
					}
				}
			}
			
			Response resp = null;
			// soe stays null for server object targets, so the handlers fall back to the server
			// object.
			try {
				if (req instanceof SoapRequest) {
					resp = handleSoapRequest((SoapRequest) req, soe);
				} else if (req instanceof BinaryRequest) {
					resp = handleBinaryRequest((BinaryRequest) req, soe);
				} else if (req instanceof RestRequest) {
					resp = handleRestRequest((RestRequest) req, soe);
				} else if (req instanceof WebRequest) {
					resp = handleWebRequest((WebRequest) req, soe);
				} else if (req instanceof SchemaRequest) {
					resp = handleSchemaRequest((SchemaRequest) req, soe);
				} else if (req instanceof WsdlRequest) {
					resp = handleWsdlRequest((WsdlRequest) req);
				} else {
					throw new IOException(ServiceLibLogCode.UNKNOWN_REQUEST_TYPE.message());
				}
			} finally {
				switch (req.getRequestTarget()) {
				case SERVER_OBJECT_EXTENSION:
					// End object activate
					if (objectActivateSOE != null) {
						objectActivateSOE.deactivate();
					}
					break;
				case SERVER_OBJECT:
					//
					// SO level deactivation
					//
					if (soIObjectActivate != null) {
						soIObjectActivate.deactivate();
					}
					break;
				}
			}

			// matchedExtn is set only for extension targets, so server object responses are never
			// checked here.
			if (soe != null && matchedExtn != null) {

				//
				// Warn when the handler returned a null payload
				//
				if (resp instanceof SoapResponse && ((SoapResponse) resp).getResponse() == null) {
					logger.log(Level.WARNING, ServiceLibLogCode.NULL_RESPONSE_RETURNED.params(matchedExtn));
				}

				if (resp instanceof BinaryResponse) {
					if (((BinaryResponse) resp).getResponse() == null) {
						logger.log(Level.WARNING, ServiceLibLogCode.NULL_RESPONSE_RETURNED.params(matchedExtn));
					}
				}

				if (resp instanceof RestResponse) {
					if (((RestResponse) resp).getResponse() == null) {
						logger.log(Level.WARNING, ServiceLibLogCode.NULL_RESPONSE_RETURNED.params(matchedExtn));
					}
				}

				if (resp instanceof WebResponse) {
					if (((WebResponse) resp).getResponse() == null) {
						logger.log(Level.WARNING, ServiceLibLogCode.NULL_RESPONSE_RETURNED.params(matchedExtn));
					}
				}

				if (resp instanceof SchemaResponse) {
					if (((SchemaResponse) resp).getResponse() == null) {
						logger.log(Level.WARNING, ServiceLibLogCode.NULL_RESPONSE_RETURNED.params(matchedExtn));
					}
				}
				
				if (resp instanceof WsdlResponse) {
					if (((WsdlResponse) resp).getResponse() == null) {
						logger.log(Level.WARNING, ServiceLibLogCode.NULL_RESPONSE_RETURNED.params(matchedExtn));
					}
				}
			}

			return resp;

		}
	}


	/**
	 * With no extension, the server object's handler pair is used, of which only one is set. An
	 * extension must implement one of the two handler interfaces, and IRequestHandler2 is tried
	 * first.
	 */
	private Response handleSoapRequest(SoapRequest req, IServerObjectExtension iExt)	throws AutomationException, IOException {
		// Allow requests to either SO or SOE
		IRequestHandler2 handler2 = null;
		IRequestHandler handler = null;
		String errMsg;
		String result;
		
		if (iExt == null) {
			handler2 = this.soIReqHandler2;
			handler = this.soIReqHandler;
		} else if (TypeChecker.instanceOf(iExt, IRequestHandler2.class)) {
			handler2 = new IRequestHandler2Proxy(iExt);
		} else if (TypeChecker.instanceOf(iExt, IRequestHandler.class)) {
			handler = new IRequestHandlerProxy(iExt);
		} else {
			errMsg = ServiceLibLogCode.INTERFACE_NOT_IMPL.params(STRINGS[0]).message();
			logger.debug(errMsg);
			throw new IOException(errMsg);
		}

		if (handler2 != null) {
			result = handler2.handleStringRequest(req.getCapabilities(), req.getSoapRequest());
		} else { /* handler != null*/
			result = handler.handleStringRequest(req.getCapabilities(), req.getSoapRequest());
		}

		return new SoapResponse(result);
	}

	/**
	 * Only the IRequestHandler2 call passes capabilities; the older handler gets just the bytes.
	 */
	private Response handleBinaryRequest(BinaryRequest req, IServerObjectExtension iExt) throws AutomationException,	IOException {
		IRequestHandler2 handler2 = null;
		IRequestHandler handler = null;
		String errMsg;
		byte[] result;

		if (iExt == null) {
			handler2 = this.soIReqHandler2;
			handler = this.soIReqHandler;
		} else if (TypeChecker.instanceOf(iExt, IRequestHandler2.class)) {
			handler2 = new IRequestHandler2Proxy(iExt);
		} else if (TypeChecker.instanceOf(iExt, IRequestHandler.class)) {
			handler = new IRequestHandlerProxy(iExt);
		} else {
			errMsg = ServiceLibLogCode.INTERFACE_NOT_IMPL.params(STRINGS[0]).message();
			logger.debug(errMsg);
			throw new IOException(errMsg);
		}

		if (handler2 != null) {
			result = handler2.handleBinaryRequest2(req.getCapabilities(), req.getBinaryRequest());
		} else { /* handler != null*/
			result = handler.handleBinaryRequest(req.getBinaryRequest());
		}
		
		return new BinaryResponse(result);
	}

	/**
	 * Needs IWebRequestHandler on the target, which is checked per call, not at init.
	 */
	private Response handleWebRequest(WebRequest req, IServerObjectExtension iExt) throws AutomationException,	IOException {
		// Allow requests to either SO or SOE
		IWebRequestHandler handler = null;
		
		if (iExt == null) {
			if (TypeChecker.instanceOf(this.iServerObject, IWebRequestHandler.class)) {
				handler = new IWebRequestHandlerProxy(iServerObject);
			}
			else {
				String errMsg = ServiceLibLogCode.INTERFACE_NOT_IMPL.params(STRINGS[1]).message();
				logger.debug(errMsg);
				throw new IOException(errMsg);
			}
		}
		else {
			if (TypeChecker.instanceOf(iExt, IWebRequestHandler.class)) {
				handler = new IWebRequestHandlerProxy(iExt);
			} else {
				String errMsg = ServiceLibLogCode.INTERFACE_NOT_IMPL.params(STRINGS[1]).message();
				logger.debug(errMsg);
				throw new IOException(errMsg);
			}
		}

		WebResponseDataType webRespDataType = null;
		// One-element arrays serve as out-parameters that the handler fills with the content type
		// and data type.
		String[] responseContentType = new String[1];
		int[] responseDataType = new int[1];
		byte[] responseBody = handler.handleStringWebRequest(toHttpMethodCode(req.getHttpMethod()), req.getWebRequestURL(), req.getQueryString(), 
				req.getCapabilities(), req.getRequestData(), responseContentType, responseDataType);

		
		// 1 means a file to return and 0 an inline payload; any other code leaves the data type
		// null.
		if (responseDataType[0] == 1) {
			webRespDataType = WebResponseDataType.esriWRDTFileToReturn;
		}
		else if (responseDataType[0] == 0) {
			webRespDataType = WebResponseDataType.esriWRDTPayload;
		}

		return new WebResponse(responseBody, responseContentType[0], webRespDataType);
	}

	private Response handleRestRequest(RestRequest req, IServerObjectExtension iExt) throws AutomationException,	IOException {
		// Allow requests to either SO or SOE
		IRESTRequestHandler handler = null;
		
		if (iExt == null) {
			if (TypeChecker.instanceOf(this.iServerObject, IRESTRequestHandler.class)) {
				handler = new IRESTRequestHandlerProxy(iServerObject);
			}
			else {
				String errMsg = ServiceLibLogCode.INTERFACE_NOT_IMPL.params(STRINGS[4]).message();
				logger.debug(errMsg);
				throw new IOException(errMsg);
			}
		}
		else {
			if (TypeChecker.instanceOf(iExt, IRESTRequestHandler.class)) {
				handler = new IRESTRequestHandlerProxy(iExt);
			} else {
				String errMsg = ServiceLibLogCode.INTERFACE_NOT_IMPL.params(STRINGS[4]).message();
				logger.debug(errMsg);
				throw new IOException(errMsg);
			}
		}

		// One-element out-parameter that the handler fills with the response content type.
		String[] responseContentType = new String[1];
		byte[] responseBody = handler.handleRESTRequest(req.getCapabilities(), req.getResourceName(), req.getOperationName(), req.getOperationInput(), req.getOutputFormat(),
				req.getRequestProperties(), responseContentType);
		return new RestResponse(responseBody, responseContentType[0]);
	}

	/**
	 * The schema comes from the REST handler of the target and does not depend on the request's
	 * contents.
	 */
	private Response handleSchemaRequest(SchemaRequest req, IServerObjectExtension iExt) throws AutomationException,	IOException {
		// Allow requests to either SO or SOE
		IRESTRequestHandler handler = null;
		
		if (iExt == null) {
			if (TypeChecker.instanceOf(this.iServerObject, IRESTRequestHandler.class)) {
				handler = new IRESTRequestHandlerProxy(iServerObject);
			}
			else {
				String errMsg = ServiceLibLogCode.INTERFACE_NOT_IMPL.params(STRINGS[4]).message();
				logger.debug(errMsg);
				throw new IOException(errMsg);
			}
		}
		else {
			if (TypeChecker.instanceOf(iExt, IRESTRequestHandler.class)) {
				handler = new IRESTRequestHandlerProxy(iExt);
			} else {
				String errMsg = ServiceLibLogCode.INTERFACE_NOT_IMPL.params(STRINGS[4]).message();
				logger.debug(errMsg);
				throw new IOException(errMsg);
			}
		}

		return new SchemaResponse(handler.getSchema());
	}

	/**
	 * WSDL is generated from the schema directory, not asked of the server object. Any failure
	 * becomes an IOException, so run reports it and goes on.
	 */
	private Response handleWsdlRequest(WsdlRequest req) throws IOException {
		try {
			String wsdlContent = null;
			switch (req.getRequestTarget()) {
			case SERVER_OBJECT:
				wsdlContent = WSDLUtil.getWSDLForServerObject(serviceName, serviceType, req.getRequestURL(), PathFinder.getXmlSchemaDir());
				break;
			case SERVER_OBJECT_EXTENSION:
				wsdlContent = WSDLUtil.getWSDLForServerObjectExtension(serviceName, serviceType, req.getExtension(), req.getRequestURL(), PathFinder.getXmlSchemaDir());
				break;
			}
			return new WsdlResponse(wsdlContent);
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/**
	 * put blocks while a bounded outQueue is full; an interrupt during the wait drops this
	 * response.
	 */
	private void sendResponse(Response resp) {
		logger.debug(STRINGS[5]);
		try {
			outQueue.put(resp);
		} catch (InterruptedException ex) {
		}
	}

	/**
	 * Waits up to POLL_TIMEOUT_SECONDS; an interrupt is treated the same as a timeout and returns
	 * null.
	 */
	private Request pollRequest() {
		Request req = null;
		try {
			req = inQueue.poll(SOThread.POLL_TIMEOUT_SECONDS, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
		}
		return req;
	}

	/**
	 * Maps to the numeric method codes the web handler expects, e.g. PUT gives 2. Any method not
	 * listed is sent as 1, the same as GET.
	 */
	private int toHttpMethodCode(HttpMethod method) {
		switch (method) {
		case POST:
			return 0;
		case GET:
			return 1;
		case PUT:
			return 2;
		case DELETE:
			return 3;
		case HEAD:
			return 4;
		case TRACE:
			return 5;
		case OPTIONS:
			return 6;
		default:
			return 1; // default to GET
		}
	}

	/**
	 * Codes do not follow declaration order: CACHE is 1, JOBS 2, JOBREGISTRY 5 and UPLOADS 6.
	 * Types not listed return -1, and run skips them.
	 */
	private int toDirectoryTypeCode(ServerDirectoryType dirType) {
		switch (dirType) {
		case OUTPUT:
			return 0;
		case JOBS:
			return 2;
		case CACHE:
			return 1;
		case INDEX:
			return 3;
		case INPUT:
			return 4;
		case UPLOADS:
			return 6;
		case JOBREGISTRY:
			return 5;
		default:
			return -1;
		}
	}

	/**
	 * Cleanup still runs when the factory shutdown fails. It must run on this thread, because
	 * Cleaner tracking was started here.
	 */
	private void shutdownServerObject(){
		try {
			this.soFactory.shutdownEx(iServerObject);
		} catch (Exception ex) {
			logger.debug(STRINGS[18]);
			logger.debug(ex);
		}
		logger.debug(STRINGS[17]);
		Cleaner.releaseAllInCurrentThread();
		System.gc();
		logger.debug(STRINGS[16]);
	}

	/**
	 * Probes the server object with an activate/deactivate pair once keepAliveIntervalMillis has
	 * passed since the last activity. Example: interval 60000, last activity at 100000, now
	 * 170000: 70000 is at least 60000, so it probes. A failed probe starts recovery.
	 */
	private void checkKeepAlive(){
		//
		// No keep-alive time or callback to restart SO or no SOI_ObjectActivate then nothing to do here
		//
		if ((keepAliveIntervalMillis < 0) || (soIObjectActivate == null) ||
			recoveryInProgress || (callback==null)) {
			return;
		}
		
		try {
			long now = System.currentTimeMillis();
			if ((now - lastActivityTime) >= keepAliveIntervalMillis) {
				// Stamped before the probe, so a probe that hangs or fails does not trigger
				// another on the next idle poll.
				lastActivityTime = now;
				
				//
				// Test if SO Alive
				//
				try {
					soIObjectActivate.activate();
					try {soIObjectActivate.deactivate();} catch (Exception dex) {}
					lastActivityTime = System.currentTimeMillis();
				}
				catch(Exception ex) {
					recoveryInProgress = true;
					
					// If a request is already waiting, it is taken off the queue and answered with
					// RestartNowResponse instead of being handled. Only an empty queue leads to
					// the callback.
					if (inQueue.poll() != null) {
						outQueue.put(new RestartNowResponse(STRINGS[19]));
						return;
					}
					
					callback.onRepairStaleConnections();					
				}
			}
		}
		catch(Throwable th) {
		}
	}

	/**
	 * Asks the shared running table whether this instance should be recycled, at most once per
	 * recycleCheckIntervalMillis. Example: last check at 100000 and now 110000 returns, since
	 * 10000 is below 15000; at 116000 the table is consulted.
	 */
	private void checkInstanceRecycling() {
		//
		// Recovery already running or no SO restart callback: nothing to do here
		//
		if (recoveryInProgress || (callback==null)) {
			return;
		}
		
		try {
			long now = System.currentTimeMillis();
			if ((now - lastRecycleCheckTime) < recycleCheckIntervalMillis) {
				return;
			}
			lastRecycleCheckTime = now;
			
			// True means this instance has been chosen for recycling; recovery then follows the
			// same waiting-request-or-callback rule as keep-alive.
			if (runningEJBs.startInstanceRecycling(serviceID)) {
				logger.debug(STRINGS[3] + serviceID);
				recoveryInProgress = true;
				
				if (inQueue.poll() != null) {
					outQueue.put(new RestartNowResponse(STRINGS[2]));
					return;
				}
				
				callback.onRecycleInstance();					
			}
		} catch (Exception e1) {
		}
	}
	
}
