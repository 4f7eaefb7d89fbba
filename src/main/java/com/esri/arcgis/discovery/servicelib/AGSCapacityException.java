package com.esri.arcgis.discovery.servicelib;

/**
 * Exception that is thrown when a context has no room or refuses the call
 */
public class AGSCapacityException extends AGSException {

	private static final long serialVersionUID = 1L;

	/**
	 * The message says why the context refused.
	 */
	public AGSCapacityException( String msg ) {
		super( msg );
	}

}
