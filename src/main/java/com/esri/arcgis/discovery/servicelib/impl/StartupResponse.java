package com.esri.arcgis.discovery.servicelib.impl;

import com.esri.arcgis.discovery.Response;

/**
 * The errors that a server object reported while it started.
 */
public class StartupResponse extends Response {
	private static final long serialVersionUID = 1L;
	/**
	 * Null means no errors were reported.
	 */
	private String startupErrors = null;

	public String getStartupErrors() {
		return startupErrors;
	}

	public void setStartupErrors(String startupErrors) {
		this.startupErrors = startupErrors;
	}
}
