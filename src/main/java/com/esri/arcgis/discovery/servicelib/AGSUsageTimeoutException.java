package com.esri.arcgis.discovery.servicelib;

/**
 * Exception that is thrown when a request runs longer than the service allows
 */
public class AGSUsageTimeoutException extends AGSException {

	private static final long serialVersionUID = 1L;

	/**
	 * The message says which request ran too long.
	 */
	public AGSUsageTimeoutException( String msg ) {
		super( msg );
	}

}
