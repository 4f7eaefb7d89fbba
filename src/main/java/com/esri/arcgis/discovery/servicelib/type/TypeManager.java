/*
 * Looks up an extension type description by scanning the XML files of the user extension folder
 * and then the server extension folder. It returns the first file whose root is an ExtensionType
 * with a matching name and parent service type.
 */
package com.esri.arcgis.discovery.servicelib.type;

import com.esri.arcgis.discovery.util.PathFinder;
import com.esri.arcgis.discovery.util.XMLUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.w3c.dom.Element;

/**
 * Finds the type descriptions of extensions in the extension folders.
 */
public class TypeManager {

	private static final TypeManager typeManager = new TypeManager();

	public static TypeManager getTypeManager() {
		return typeManager;
	}

	/**
	 * @return the description of the extension type of that service type, or null when there is none.
	 */
	public ExtensionTypeInfo getExtensionTypeInfo( String serviceType, String extensionName ) throws Exception {
		// Folders are not created here; a missing one makes listFiles return null and is skipped.
		String[] folders = { PathFinder.getUsrExtnDir(false), PathFinder.getServerExtnDir(false) };
		for (String folder : folders) {
			File[] files = new File(folder).listFiles((dir, fileName) -> fileName.endsWith(".xml"));
			if (files == null)
				continue;
			for (File file : files) {
				Element root;
				// Every .xml file is parsed; a file that fails to parse, or to build an
				// ExtensionTypeInfo, ends the whole lookup with that exception.
				try (InputStream in = new FileInputStream(file)) {
					root = XMLUtil.openXMLDocument(in).getDocumentElement();
				}
				if (!root.getTagName().equals(ExtensionTypeInfo.TAG_EXTENSION_TYPE))
					continue;
				ExtensionTypeInfo info = new ExtensionTypeInfo(root);
				String parentType = XMLUtil.getTextContentOfChildElement(root, TypeInfo.TAG_PARENT_SERVICE_TYPE, true);
				// Both names compare case-insensitively, so "listedextension" finds
				// "ListedExtension"; a description without a parent service type never matches,
				// since equalsIgnoreCase(null) is false.
				if (info.getName().equalsIgnoreCase(extensionName) && serviceType.equalsIgnoreCase(parentType))
					return info;
			}
		}
		return null;
	}

}
