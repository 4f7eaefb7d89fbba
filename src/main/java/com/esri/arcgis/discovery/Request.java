/*
 * Carries what every request kind shares: the optional extension that routes it, capabilities,
 * credential, job id, a random request id and environment properties. Everything except the id and
 * the env map can be set after construction, and all fields travel when the request is serialized.
 */
package com.esri.arcgis.discovery;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

// Base of all requests sent to a service.
public abstract class Request implements Serializable {
	private static final long serialVersionUID = 1L;

	private String extension;
	private String capabilities;
	private SecurityCredential securityCredential;
	private String jobID;
	/**
	 * Set once at construction, so each request object has its own id; a deserialized copy keeps
	 * the id that was sent.
	 */
	private final String requestID = UUID.randomUUID().toString();
	private final HashMap<String, String> envProperties = new HashMap<>();

	// an extension name sends the request to that extension
	public RequestTarget getRequestTarget() {
		// A null or empty extension both mean the server object itself.
		return extension != null && !extension.isEmpty()
				? RequestTarget.SERVER_OBJECT_EXTENSION : RequestTarget.SERVER_OBJECT;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public String getCapabilities() {
		return capabilities;
	}

	public void setCapabilities(String capabilities) {
		this.capabilities = capabilities;
	}

	public SecurityCredential getSecurityCredential() {
		return securityCredential;
	}

	public void setSecurityCredential(SecurityCredential securityCredential) {
		this.securityCredential = securityCredential;
	}

	public String getRequestID() {
		return requestID;
	}

	// the live map, callers may add to it
	public Map<String, String> getAllEnvProperties() {
		return envProperties;
	}

	public String getJobID() {
		return jobID;
	}

	public void setJobID(String jobID) {
		this.jobID = jobID;
	}
}
