/*
 * Holds an HTTP request's method, URL, query string and body, all fixed at construction and
 * returned as given. ServiceHostExample.requests builds one as GET on /web/ plus the text, with
 * query q= plus the text and the text as body.
 */
package com.esri.arcgis.discovery;

// A plain HTTP request passed on to a service.
public class WebRequest extends Request {
	private static final long serialVersionUID = 1L;

	private final HttpMethod httpMethod;
	private final String webRequestURL;
	private final String queryString;
	private final String requestData;

	public WebRequest(HttpMethod httpMethod, String webRequestURL, String queryString, String requestData) {
		this.httpMethod = httpMethod;
		this.webRequestURL = webRequestURL;
		this.queryString = queryString;
		this.requestData = requestData;
	}

	public HttpMethod getHttpMethod() {
		return httpMethod;
	}

	public String getWebRequestURL() {
		return webRequestURL;
	}

	public String getQueryString() {
		return queryString;
	}

	public String getRequestData() {
		return requestData;
	}
}
