/*
 * Produces WSDL text by reading a template file from the schema folder and substituting the
 * service name and URL.
 */
package com.esri.arcgis.discovery.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

// WSDL documents from the templates in the XmlSchema folder (#NAME# and #URL# placeholders).
public class WSDLUtil {

	public static String getWSDLForServerObject(String serviceName, String serviceType, String url, String xmlSchemaDir) throws IOException {
		// The template is named after the service type, so type T reads T.wsdl.
		return fill(xmlSchemaDir, serviceType, serviceName, url);
	}

	public static String getWSDLForServerObjectExtension(String serviceName, String serviceType, String extension, String url, String xmlSchemaDir) throws IOException {
		return fill(xmlSchemaDir, extension, serviceName, url);
	}

	private static String fill(String xmlSchemaDir, String template, String serviceName, String url) throws IOException {
		String wsdl = Files.readString(Path.of(xmlSchemaDir, template + ".wsdl"), StandardCharsets.UTF_8);
		// Every occurrence of each placeholder is replaced literally; a missing template throws an
		// IOException.
		return wsdl.replace("#NAME#", serviceName).replace("#URL#", url);
	}
}
