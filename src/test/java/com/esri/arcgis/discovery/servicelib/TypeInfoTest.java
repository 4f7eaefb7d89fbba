/*
 * Tests extension type descriptions: lookup through TypeManager, conversion to JSON and back to
 * XML, and refusal of a description without a name.
 */
package com.esri.arcgis.discovery.servicelib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.esri.arcgis.discovery.example.ServiceHostExample;
import com.esri.arcgis.discovery.servicelib.type.ExtensionTypeInfo;
import com.esri.arcgis.discovery.servicelib.type.TypeManager;
import com.esri.arcgis.discovery.util.XMLUtil;

import java.io.ByteArrayInputStream;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class TypeInfoTest {

	/**
	 * Builds an ExtensionTypeInfo from the root element of an XML string.
	 */
	static ExtensionTypeInfo parse(String xml) throws Exception {
		return new ExtensionTypeInfo(XMLUtil.openXMLDocument(new ByteArrayInputStream(xml.getBytes())).getDocumentElement());
	}

	@Test
	void typeManagerReadsDescriptionsFromTheExtensionFolders() throws Exception {
		ServiceHostExample.writeExtensionType("ListedExtension", "ListedServer", true);
		// A lower-case extension name still finds ListedExtension, showing that the name match
		// ignores case.
		ExtensionTypeInfo info = TypeManager.getTypeManager().getExtensionTypeInfo("ListedServer", "listedextension");
		assertEquals("ListedExtension", info.getName());
		// Values under Info are read back as strings by getInfoProperty.
		assertEquals("true", info.getInfoProperty("SupportsInterceptor"));
		// The same extension under a different parent service type is not returned.
		assertNull(TypeManager.getTypeManager().getExtensionTypeInfo("OtherServer", "ListedExtension"));
	}

	@Test
	void jsonAndXmlCarryTheParsedValues() throws Exception {
		ExtensionTypeInfo info = parse("<ExtensionType><Name>Ext</Name><DisplayName>The Ext</DisplayName><CLSID>ext.Class</CLSID>"
				+ "<Description>About</Description><CfgFactoryPROGID>ext.Factory</CfgFactoryPROGID><MaxUploadFileSize>5</MaxUploadFileSize>"
				+ "<AllowedUploadFileTypes>zip</AllowedUploadFileTypes><Properties><A>1</A></Properties><Info><B>2</B></Info>"
				+ "<Resources><C>3</C></Resources></ExtensionType>");
		JSONObject json = info.toJSON();
		assertEquals("Ext", json.get("Name"));
		assertEquals("The Ext", json.get("DisplayName"));
		assertEquals("ext.Class", json.get("CLSID"));
		assertEquals("About", json.get("Description"));
		assertEquals("ext.Factory", json.get("CfgFactoryPROGID"));
		// MaxUploadFileSize comes out as a Long, while the other fields stay strings.
		assertEquals(5L, json.get("MaxUploadFileSize"));
		assertEquals("zip", json.get("AllowedUploadFileTypes"));
		// Properties, Info and Resources each become a nested JSON object mapping tag to text.
		assertEquals("1", json.getJSONObject("Properties").get("A"));
		assertEquals("2", json.getJSONObject("Info").get("B"));
		assertEquals("3", json.getJSONObject("Resources").get("C"));

		// Any document can host the elements that toXMLElement creates; <x/> just supplies one.
		Document doc = XMLUtil.openXMLDocument(new ByteArrayInputStream("<x/>".getBytes()));
		// Round trip: XML written from the info parses back into identical JSON text.
		assertEquals(json.toString(), new ExtensionTypeInfo(info.toXMLElement(doc)).toJSON().toString());
	}

	@Test
	void aDescriptionWithoutNameIsRefused() {
		// Only a DisplayName is given; construction throws with the exact message checked below.
		Exception e = assertThrows(Exception.class, () -> parse("<ExtensionType><DisplayName>x</DisplayName></ExtensionType>"));
		assertEquals("Name is missing from the type description.", e.getMessage());
	}
}
