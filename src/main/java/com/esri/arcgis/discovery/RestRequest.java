/*
 * Holds a REST call's resource, operation, input, output format and request properties exactly as
 * passed; none is checked, and all are fixed after construction. ServiceHostExample.requests
 * builds one with resource layers, operation query, the request text as input, format json and
 * properties {}.
 */
package com.esri.arcgis.discovery;

// A REST operation on a resource of a service.
public class RestRequest extends Request {
	private static final long serialVersionUID = 1L;

	private final String resourceName;
	private final String operationName;
	private final String operationInput;
	private final String outputFormat;
	private final String requestProperties;

	public RestRequest(String resourceName, String operationName, String operationInput, String outputFormat,
			String requestProperties) {
		this.resourceName = resourceName;
		this.operationName = operationName;
		this.operationInput = operationInput;
		this.outputFormat = outputFormat;
		this.requestProperties = requestProperties;
	}

	public String getResourceName() {
		return resourceName;
	}

	public String getOperationName() {
		return operationName;
	}

	public String getOperationInput() {
		return operationInput;
	}

	public String getOutputFormat() {
		return outputFormat;
	}

	public String getRequestProperties() {
		return requestProperties;
	}
}
