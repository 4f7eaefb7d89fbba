// Stand-in for ArcObjects' ServerObjectFactoryX: creates server objects from plain Java
// classes named by the CLSID, not the real product.
package com.esri.arcgis.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.esri.arcgis.interop.AutomationException;
import com.esri.arcgis.system.IPropertySet;

public class ServerObjectFactoryX {
	private static final int REGDB_E_CLASSNOTREG = 0x80040154;
	private static final int E_NOINTERFACE = 0x80004002;
	private static final int E_FAIL = 0x80004005;

	private int productCode;
	private final List<String> addInFolders = new ArrayList<>();
	private int processId;
	private String jobRegistryPath;
	private String logDirectoryPath;
	private String logLevel;
	private int maxLogFileSize;

	public ServerObjectFactoryX() throws IOException {
		// no engine process to connect to
	}

	public void setProductCode(int productCode) throws IOException, AutomationException {
		this.productCode = productCode;
	}

	public void addAddInFolder(String folder) throws IOException, AutomationException {
		addInFolders.add(folder);
	}

	public void setProcessId(int processId) throws IOException, AutomationException {
		this.processId = processId;
	}

	public void setJobRegistryPath(String path) throws IOException, AutomationException {
		jobRegistryPath = path;
	}

	public void setLogDirectoryPath(String path) throws IOException, AutomationException {
		logDirectoryPath = path;
	}

	public void setLogLevel(String level) throws IOException, AutomationException {
		logLevel = level;
	}

	public void setMaxLogFileSize(int size) throws IOException, AutomationException {
		maxLogFileSize = size;
	}

	// The CLSID is taken as a Java class name; name, type and props are not used here.
	public IServerObject createServerObject(String clsid, String name, String type, IPropertySet props)
			throws IOException, AutomationException {
		Class<?> cls = loadClass(clsid);
		if (!IServerObject.class.isAssignableFrom(cls))
			throw new AutomationException(E_NOINTERFACE, "Class " + clsid + " is not an IServerObject");
		try {
			return (IServerObject) cls.getConstructor().newInstance();
		} catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
			throw failure("Cannot create " + clsid, e);
		}
	}

	// Ends the object: an AutoCloseable is closed.
	public void shutdownEx(IServerObject so) throws IOException, AutomationException {
		if (!(so instanceof AutoCloseable))
			return;
		try {
			((AutoCloseable) so).close();
		} catch (AutomationException e) {
			throw e;
		} catch (Exception e) {
			throw failure("Cannot shut down " + so.getClass().getName(), e);
		}
	}

	// Thread context class loader first, then this class's own loader (null means the boot loader).
	private static Class<?> loadClass(String clsid) throws AutomationException {
		ClassLoader[] loaders = { Thread.currentThread().getContextClassLoader(),
				ServerObjectFactoryX.class.getClassLoader() };
		for (ClassLoader cl : loaders) {
			try {
				if (clsid != null)
					return Class.forName(clsid, false, cl);
			} catch (ClassNotFoundException e) {
				// try the next loader
			} catch (LinkageError e) {
				throw failure("Cannot load " + clsid, e);
			}
		}
		throw new AutomationException(REGDB_E_CLASSNOTREG, "Class not registered: " + clsid);
	}

	private static AutomationException failure(String what, Throwable cause) {
		AutomationException ae = new AutomationException(E_FAIL, what + ": " + cause);
		ae.initCause(cause);
		return ae;
	}
}
