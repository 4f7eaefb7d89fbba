/*
 * Adds to every response kind an optional failure and the processing time. They stay null and 0
 * until set, so a response reports no exception unless one was set.
 */
package com.esri.arcgis.discovery;

import java.io.Serializable;

// Base of all responses: an optional failure and the time spent.
public abstract class Response implements Serializable {
	private static final long serialVersionUID = 1L;

	private Throwable exception;
	private long processingTimeInMillis;

	public Throwable getException() {
		return exception;
	}

	public void setException(Throwable exception) {
		this.exception = exception;
	}

	public long getProcessingTimeInMillis() {
		return processingTimeInMillis;
	}

	public void setProcessingTimeInMillis(long processingTimeInMillis) {
		this.processingTimeInMillis = processingTimeInMillis;
	}
}
