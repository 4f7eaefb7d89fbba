package com.esri.arcgis.discovery.servicelib;

/**
 * Exception that gets generated if any of the service discovery operations fail
 *
 */
public class AGSException extends Exception {

	private static final long serialVersionUID = 1L;

	public static boolean debug = false;

	public static int b = 0;

	/**
	 * The cause must not be null; its localized message, possibly null, becomes this message.
	 */
	public AGSException( Exception cause ) {
		super( cause.getLocalizedMessage(), cause );
	}

	public AGSException( String msg ) {
		super( msg );
	}

	public AGSException( String msg, Exception cause ) {
		super( msg, cause );
	}

}
