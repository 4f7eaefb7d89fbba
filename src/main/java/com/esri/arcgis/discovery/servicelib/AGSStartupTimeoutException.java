package com.esri.arcgis.discovery.servicelib;

/**
 * Exception that is thrown when a service instance does not start in time
 */
public class AGSStartupTimeoutException extends AGSException {

	private static final long serialVersionUID = 1L;

	/**
	 * The message says which instance timed out.
	 */
	public AGSStartupTimeoutException( String msg ) {
		super( msg );
	}

}
