// Stand-in for ArcObjects' ServerEnvironmentXHelper: just keeps what it is given, not the real product.
package com.esri.arcgis.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.esri.arcgis.interop.AutomationException;

/**
 * Every method here only stores its arguments in fields or lists of this object that nothing reads
 * back, whereas the ArcObjects class passes them on to the server environment.
 */
public class ServerEnvironmentXHelper {
	private record ServerDirectory(String path, String url, String description, int cleaningMode,
			int maxFileAge, int type) {
	}

	private final Map<String, Object> envProperties = new LinkedHashMap<>();
	private String userInfo;
	private String jobID;
	private String logLevel;
	private String logDirectory;
	private int maxLogFileSize;
	private String logMachineName;
	private boolean crashDumps;
	private final List<ServerDirectory> serverDirectories = new ArrayList<>();

	public ServerEnvironmentXHelper() {
		// starts empty
	}

	public void addEnvProperty(String name, Object value) throws IOException, AutomationException {
		envProperties.put(name, value);
	}

	public void removeEnvProperty(String name) throws IOException, AutomationException {
		envProperties.remove(name);
	}

	public void setUserInfo(String userInfo) throws IOException, AutomationException {
		this.userInfo = userInfo;
	}

	public void setJobID(String jobID) throws IOException, AutomationException {
		this.jobID = jobID;
	}

	public void changeLogLevel(String level) throws IOException, AutomationException {
		logLevel = level;
	}

	public void changeLogDirectory(String dir) throws IOException, AutomationException {
		logDirectory = dir;
	}

	public void changeMaxLogFileSize(int size) throws IOException, AutomationException {
		maxLogFileSize = size;
	}

	public void changeLogMachineName(String name) throws IOException, AutomationException {
		logMachineName = name;
	}

	public void enableCrashDumpGeneration(boolean enable) throws IOException, AutomationException {
		crashDumps = enable;
	}

	public void addServerDirectory(String path, String url, String description, int cleaningMode,
			int maxFileAge, int type) throws IOException, AutomationException {
		serverDirectories.add(new ServerDirectory(path, url, description, cleaningMode, maxFileAge, type));
	}
}
