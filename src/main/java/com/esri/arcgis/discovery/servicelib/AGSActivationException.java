package com.esri.arcgis.discovery.servicelib;

/**
 * Exception that is thrown when a server object fails to activate
 */
public class AGSActivationException extends AGSException {

	private static final long serialVersionUID = 1L;

	/**
	 * Keeps the failing exception as its cause.
	 */
	public AGSActivationException( Exception cause ) {
		super( cause );
	}

}
