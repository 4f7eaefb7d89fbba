package com.esri.arcgis.discovery.servicelib.type;

import org.w3c.dom.Element;

/**
 * Type description of a server object extension.
 */
public class ExtensionTypeInfo extends TypeInfo {

	/**
	 * Root tag that TypeManager looks for in the extension XML files.
	 */
	public final static String TAG_EXTENSION_TYPE = "ExtensionType";

	public ExtensionTypeInfo( Element rootXmlElement ) throws Exception {
		super(TAG_EXTENSION_TYPE, rootXmlElement);
	}

}
