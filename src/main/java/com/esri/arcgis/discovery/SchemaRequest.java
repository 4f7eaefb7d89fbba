package com.esri.arcgis.discovery;

// Asks for the REST schema of a service.
public class SchemaRequest extends Request {
	/**
	 * No fields; the target comes from the base extension setting.
	 */
	private static final long serialVersionUID = 1L;
}
