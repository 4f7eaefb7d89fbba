/*
 * Holds one provider's settings: a name, a provider type, the names of its REST and SOAP handler
 * classes, and a map of string properties. Each value is read and written through a plain getter
 * and setter, with no checks or copying.
 */
package com.esri.arcgis.discovery.servicelib.type;

import java.util.Map;

public class ProviderInfo {

	/**
	 * None of these key constants is read inside this class; each one except PROVIDERS matches a
	 * field name.
	 */
	public static final String PROVIDERS = "providers";
	public static final String NAME = "name";
	public static final String PROVIDER_TYPE = "providerType";
	public static final String PROPERTIES = "properties";
	public static final String REST_HANDLER_CLASS_NAME = "restHandlerClassName";
	public static final String SOAP_HANDLER_CLASS_NAME = "soapHandlerClassName";

	private String name;
	private String providerType;
	private String restHandlerClassName;
	private String soapHandlerClassName;
	/**
	 * Stays null until setProperties runs, and the getter hands back that same map object.
	 */
	private Map<String, String> properties;

	/**
	 * Only the name is set here; every other field stays null until its setter is called.
	 */
	public ProviderInfo( final String name ) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName( String name ) {
		this.name = name;
	}

	public String getProviderType() {
		return providerType;
	}

	public void setProviderType( String providerType ) {
		this.providerType = providerType;
	}

	public String getRestHandlerClassName() {
		return restHandlerClassName;
	}

	public void setRestHandlerClassName( String restHandlerClassName ) {
		this.restHandlerClassName = restHandlerClassName;
	}

	public String getSoapHandlerClassName() {
		return soapHandlerClassName;
	}

	public void setSoapHandlerClassName( String soapHandlerClassName ) {
		this.soapHandlerClassName = soapHandlerClassName;
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	public void setProperties( Map<String, String> properties ) {
		this.properties = properties;
	}

}
