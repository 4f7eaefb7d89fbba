/*
 * Runs one service's server object on its own worker thread (SOThread) and passes work to it
 * through two blocking queues. init copies names and limits from the properties, sets up a
 * per-service logger and the job registry folder, starts the thread, waits on a latch handed to
 * it, and then reads at most one startup response. handleRequest sets capabilities on each
 * request, puts it on inQueue and waits on outQueue for the answer. If that wait hits the usage
 * limit, the thread is stopped and a flag is set so that the next request first runs init again.
 * cleanup stops the thread.
 */
package com.esri.arcgis.discovery.servicelib.impl;

import com.esri.arcgis.discovery.Request;
import com.esri.arcgis.discovery.RequestTarget;
import com.esri.arcgis.discovery.Response;
import com.esri.arcgis.discovery.logging.Level;
import com.esri.arcgis.discovery.logging.Logger;
import com.esri.arcgis.discovery.logging.LoggerFactory;
import com.esri.arcgis.discovery.servicelib.AGSActivationException;
import com.esri.arcgis.discovery.servicelib.AGSException;
import com.esri.arcgis.discovery.servicelib.AGSStartupTimeoutException;
import com.esri.arcgis.discovery.servicelib.AGSUsageTimeoutException;
import com.esri.arcgis.discovery.servicelib.EsriProductCode;
import com.esri.arcgis.discovery.servicelib.ServerDirectory;
import com.esri.arcgis.discovery.servicelib.ServerDirectoryType;
import com.esri.arcgis.discovery.servicelib.ServiceCallback;
import com.esri.arcgis.discovery.servicelib.ServiceConfigProperties;
import com.esri.arcgis.discovery.statistics.StatLogCode;
import com.esri.arcgis.discovery.util.Args;
import com.esri.arcgis.discovery.util.PathFinder;
import com.esri.arcgis.discovery.util.ServiceNameBuilder;
import com.esri.arcgis.interop.AutomationException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.SerializationUtils;

/**
 * Holds state that changes: init must succeed before requests are handled, and the queues and
 * thread reference are shared by the caller and the worker thread.
 */
public class ServiceImpl
{ 
	//configuration
	protected String                    folder          = null;
	/**
	 * These name parts are copied from the properties in init.
	 */
	protected String                    serviceName     = null;
	protected String                    serviceType     = null;
	/**
	 * Joins folder, name and type, and is used both as the logger name and as the service label in
	 * log messages.
	 */
	protected String                    classicFqsn     = null;
	protected ServiceConfigProperties   properties      = null;
	protected String                    capabilities    = null;
	protected String                    serviceID       = null;
	/**
	 * The most seconds to wait for one response. Zero or less means dequeueResponse waits with no
	 * limit.
	 */
	protected long                      usageTimeoutSecs = 0;
	protected List<ServerDirectory>     dirs = null;	
	/**
	 * Stays null unless the first response after startup is a StartupResponse that carries errors.
	 */
	protected String                    startupErrors = null;
	
	//handlers
	protected Object                   usageTimeoutBoolLock         = new Object();
	/**
	 * Guarded by usageTimeoutBoolLock. dequeueResponse sets it when a response times out, and
	 * handleRequest clears it after restarting through init.
	 */
	protected boolean                  bTransactionTimedOut         = false;
	protected SOThread                 soThread                     = null;
	protected ServiceCallback          callback                     = null;
	/**
	 * Both queues are unbounded and shared with the worker thread. init clears them so items left
	 * over from an earlier thread are not read as new ones.
	 */
	protected BlockingQueue<Request>   inQueue                      = new LinkedBlockingQueue<Request>();
	protected BlockingQueue<Response>  outQueue                     = new LinkedBlockingQueue<Response>();
	protected String                   serviceLogDir                = null;
	
	//logging
	protected Logger                   logger                       = LoggerFactory.getServerLogger(PathFinder.getDefaultLogHomeDir(), PathFinder.getEtcDir(false), PathFinder.getDefaultStatsDir());	
	
	/**
	 * Stays SERVER unless init is given a non-null product code.
	 */
	protected EsriProductCode          productCode                  = EsriProductCode.SERVER;
	protected Map<String, String>      env                          = null;

	//encoded string constants
	private static final String JOB_REGISTRY_SUBDIR = decode("bCX\002\033dTF");
	/**
	 * Used as a regular expression in replaceAll, removing matching text from AutomationException
	 * messages.
	 */
	private static final String MESSAGE_PREFIX_PATTERN = decode("NgJ\037\007}GK\002\007~cG\010\r`RV\004\006*\006");
	/**
	 * Argument name reported by Args.checkForNull when the request is null.
	 */
	private static final String REQUEST_ARG_NAME = decode("bCN\036\rcR");
	//the classes a serialized request may hold
	private static final ObjectInputFilter REQUEST_FILTER = ObjectInputFilter.Config.createFilter("com.esri.arcgis.discovery.*;java.lang.*;java.util.HashMap;!*");

	/**
	 * XORs each char with a key chosen by its position modulo 5, cycling through 16, 38, 63, 107,
	 * 104. For example, position 7 uses 63 because 7 % 5 = 2. Since XOR undoes itself, running the
	 * result through again gives back the input.
	 */
	private static String decode(String encoded)
	{
	  char[] chars = encoded.toCharArray();
	  for (int i = 0; i < chars.length; i++)
	  {
	    int key;
	    switch (i % 5)
	    {
	      case 0:
	        key = 16;
	        break;
	      case 1:
	        key = 38;
	        break;
	      case 2:
	        key = 63;
	        break;
	      case 3:
	        key = 107;
	        break;
	      default:
	        key = 104;
	        break;
	    }
	    chars[i] = (char) (chars[i] ^ key);
	  }
	  // Interned, so equal decoded constants share one String instance.
	  return new String(chars).intern();
	}

	/**
	 * Throws if serviceID or properties is null. handleRequest also calls it again, with the saved
	 * arguments, to restart after a usage timeout.
	 */
	public synchronized void init(final String serviceID, final ServiceConfigProperties properties, final Map<String, String> env, final List<ServerDirectory> inDirs, EsriProductCode prodCode, ServiceCallback serviceBeginCb) throws Exception
	{ 	
		final boolean debugMode = ConfigFactoryImpl.debugModeEnabled;
		Args.checkForNull(serviceID);
		Args.checkForNull(properties);
		if (prodCode != null)
			productCode = prodCode;

		this.serviceID = serviceID;
		this.properties = properties;
		this.dirs = inDirs;
		this.env = env;

		this.capabilities = this.properties.getServiceCapabilities();
		this.folder  = this.properties.getFolder();
		this.serviceName = this.properties.getServiceName();
		this.serviceType = this.properties.getServiceType();

		//classic folder/svcname.type
		this.classicFqsn = ServiceNameBuilder.buildClassicFQServiceName(this.folder, this.serviceName, this.serviceType);

		//instantiate the logger
		this.logger      = LoggerFactory.getLogger(this.classicFqsn, PathFinder.getDefaultLogHomeDir(), PathFinder.getEtcDir(false), PathFinder.getDefaultStatsDir());

		this.usageTimeoutSecs = this.properties.getMaxUsageTime();

		// Clearing before the new thread starts keeps responses from a stopped thread from being
		// taken as this thread's startup or request result.
		this.inQueue.clear();
		this.outQueue.clear();

		final CountDownLatch done = new CountDownLatch(1);

		// Runs before the thread is created, so a missing job registry directory fails init before
		// any thread starts.
		final String jobRegDir = ensureJobRegistryDir();

		this.soThread = new SOThread(
				this.serviceID, productCode, this.properties, this.env, this.dirs, jobRegDir, this.inQueue, this.outQueue, done);
		this.soThread.setLogger(this.logger);
		this.soThread.setCallback(serviceBeginCb);
		this.callback = serviceBeginCb;
		this.soThread.start();

		// Returns false if the latch is not counted down within the maximum startup time in
		// seconds, which is turned into a startup timeout exception.
		boolean bDone = done.await(this.properties.getMaxStartupTime(), TimeUnit.SECONDS);

		if (bDone == false)
		{ throw new AGSStartupTimeoutException(ServiceLibLogCode.SERVICE_STARTUP_TIMEOUT.message()); 
		}

		// Looks at only the first queued response: an exception in it is rethrown wrapped, and a
		// StartupResponse gives its startup errors.
		synchronized (this.outQueue)
		{
			if (this.outQueue.peek() != null)
			{ 
			    Response resp = this.outQueue.poll();

			    if (resp != null && resp.getException() != null)
			    { Throwable ex = resp.getException();

			      this.logger.debug(ex.getLocalizedMessage());
			      throw new Exception(ex);
			    }

			    if (resp != null && resp instanceof StartupResponse)
			    { StartupResponse sr = (StartupResponse)resp;
			      if (sr.getStartupErrors() != null)
			        this.startupErrors = sr.getStartupErrors();
			    }
			}
		}

		//if we got here, startup was successful
		if (debugMode)
			AGSException.debug = true;
  }
	
	public String getServiceIdentifier()
	{
		return this.serviceID;
	}
	
  public String getStartupErrors() throws RemoteException, AGSException
  { return this.startupErrors;
  }

	/**
	 * The filter lets only classes from the discovery packages, java.lang and HashMap be read, and
	 * rejects every other class ("!*"). The response is then serialized back to bytes with
	 * commons-lang3.
	 */
	public byte[] handleRequest(byte[] request) throws Exception
	{ ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(request));
	  in.setObjectInputFilter(REQUEST_FILTER);
	  Request req = (Request) in.readObject();
	  Response resp = handleRequest(req);
	  return SerializationUtils.serialize(resp);
	}
	
	/**
	 * Order of steps: restart if the last request timed out, set capabilities, enqueue, block for
	 * the response, log the elapsed time, then either rethrow the error or return the response
	 * with its time in milliseconds.
	 */
	public synchronized Response handleRequest(Request req) throws AGSUsageTimeoutException, AGSActivationException, Exception
	{
		//first check if the transaction timed out and restart if it did...
		synchronized (this.usageTimeoutBoolLock)
      {
	      if (this.bTransactionTimedOut)
	      { 
	        init(this.serviceID, this.properties, this.env, this.dirs, productCode, this.callback);
	        this.bTransactionTimedOut = false;
        }
      }
	  
	  Args.checkForNull(REQUEST_ARG_NAME, req);

	  // Extension requests get that extension's capabilities, but debug mode replaces them with
	  // the service-wide capabilities.
	  if (req.getRequestTarget() == RequestTarget.SERVER_OBJECT_EXTENSION)
	  { 
	    final String ext = req.getExtension();
	    req.setCapabilities(this.properties.getExtensionCapabilties(ext));
	    if (ConfigFactoryImpl.debugModeEnabled)
	      req.setCapabilities(this.capabilities);
    }
    else
    {
      req.setCapabilities(this.capabilities);
    }

    // The measured time includes the wait in both queues, not only the processing.
    long start = System.currentTimeMillis();
    enqueueRequest(req);
	  
	  Response resp = dequeueResponse();
    long end = System.currentTimeMillis();

    // Logged in seconds as a double, so 1500 ms becomes 1.5.
    this.logger.log(Level.STAT, StatLogCode.USAGE_TIME, ((end - start) / 1000.0));
	  
    if (resp.getException() != null)
    { Throwable ex = resp.getException();
      String errMsg = "";
      // Only AutomationException messages are logged, with the prefix pattern removed; for any
      // other exception type the message logged is empty.
      if (ex instanceof AutomationException)
        errMsg = ex.getMessage().replaceAll( MESSAGE_PREFIX_PATTERN, "");
      
      this.logger.log(Level.SEVERE, ServiceLibLogCode.REQUEST_PROCESSING_FAILED.params(this.classicFqsn, errMsg));
      
      //log the underlying error before throwing it to the caller
      this.logger.debug(ex.getLocalizedMessage());
      
      // Activation exceptions reach the caller unchanged, and all other errors are wrapped in a
      // plain Exception.
      if (ex instanceof AGSActivationException)
        throw (AGSActivationException)ex;
      
      throw new Exception(ex);
    }
    
    resp.setProcessingTimeInMillis((end - start));
    return resp;
	}

	public boolean isExtensionEnabled(String ext) throws Exception
	{
		return this.properties.containsExtension(ext);
	}
	
	/**
	 * Asks the thread to stop and then checks every 500 ms until it has ended. If the sleep is
	 * interrupted, the wait ends only in debug mode; otherwise checking goes on.
	 */
	public void cleanup()
	{		
		final boolean debugMode = ConfigFactoryImpl.debugModeEnabled;
		this.logger.log(Level.FINE, ServiceLibLogCode.SO_SHUTTING_DOWN.params(this.classicFqsn));
		if (this.soThread != null && this.soThread.isAlive())
		{ this.soThread.stopThread();

			while (this.soThread.isAlive())
			{
			  try
			  { Thread.sleep(500);
			  }
				catch (Exception ex)
				{
				  if (debugMode)
				    break;
				}
			}
		}
		this.soThread = null;
	}
	
	protected void enqueueRequest(Request req)
	{
	  try
	  {this.inQueue.put(req);
	  }
	  catch (InterruptedException e) 
	  { //the request is dropped when interrupted; the wait for its response ends at once
	    Thread.currentThread().interrupt();
    }
	}
	
	/**
	 * With a positive usage limit, a response that does not arrive in time marks the timeout,
	 * stops the thread and throws. The next handleRequest then calls init again, which starts a
	 * new thread.
	 */
	protected Response dequeueResponse() throws AGSUsageTimeoutException
	{
	  Response resp = null;	
    try
    {
      if (this.usageTimeoutSecs <= 0)
      { resp = this.outQueue.take();
      }
      else
      { resp = this.outQueue.poll( this.usageTimeoutSecs, TimeUnit.SECONDS);
	      if (resp == null)
	      {
	        synchronized (this.usageTimeoutBoolLock) 
	        { this.bTransactionTimedOut = true;
	        }
	        this.soThread.stopThread();
	        this.soThread = null;
	        
          // On timeout, the usage statistic records the limit in seconds, not a measured time.
          this.logger.log(Level.STAT, StatLogCode.USAGE_TIME, this.usageTimeoutSecs);
	        throw new AGSUsageTimeoutException(ServiceLibLogCode.REQUEST_TIMED_OUT.message());
	      }
	    }
    }
    catch (InterruptedException e) 
    { //no response when interrupted; the interruption is returned as the error
      Thread.currentThread().interrupt();
      resp = new EmptyResponse();
      resp.setException(e);
    }  
    
    return resp;
	}
	
	/**
	 * Uses the first directory of type JOBREGISTRY, adds the fixed subfolder to its path, and
	 * creates that folder with its parents if it does not exist. A null list throws one error, and
	 * a list with no such entry, including an empty one, throws another.
	 */
	private String ensureJobRegistryDir() throws Exception
	{
	  if (this.dirs == null)
	  { throw new Exception(ServiceLibLogCode.SERVER_DIRS_NOT_CONFIGURED.message());
	  }
	  
	  String path = "";
	  for (ServerDirectory dir : this.dirs)
	  {
	    if (dir.getType() != ServerDirectoryType.JOBREGISTRY)
	    {  
	      continue;
	    }
	    path = dir.getPath() + File.separator + JOB_REGISTRY_SUBDIR;
			File thePath = new File(path);
			if (!thePath.exists())
			{
				thePath.mkdirs();
			}
			return path;
	  }
	  
	  //if we got here, there was no job registry directory
	  String err = ServiceLibLogCode.SERVER_DIR_NOT_FOUND.params(ServerDirectoryType.JOBREGISTRY).message();
    throw new Exception(err);
	}

}
