/*
 * Holds the description of a type read from an XML element and writes it back out as JSON or as an
 * XML element. A subclass passes its root tag name, and optionally a DOM element, to a protected
 * constructor. That constructor fills the scalar fields and three string property maps by matching
 * child tag names, and the setters can then change any of them. toJSON and toXMLElement read
 * everything back through the getters, so the CLSID they emit is the adjusted value from
 * getTypeCLSID. Every tag and key string used by the parsing and output code comes from decode,
 * which reads a table built once in the static initializer and caches each result.
 */
package com.esri.arcgis.discovery.servicelib.type;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.servicelib.AGSException;
import com.esri.arcgis.discovery.util.Args;
import com.esri.arcgis.discovery.util.XMLUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Abstract, so instances exist only as subclasses, each supplying the root tag name that
 * toXMLElement uses for the element it creates.
 */
public abstract class TypeInfo {
	/**
	 * Shared by all instances and subclasses; the only write to it in this class is the
	 * conditional increment in toXMLElement.
	 */
	public static int counter;
	public final static String TAG_NAME = "Name";
	public final static String TAG_DESCRIPTION = "Description";
	public final static String TAG_DISPLAYNAME = "DisplayName";
	public final static String TAG_CLSID = "CLSID";
	public final static String TAG_PROGID = "PROGID";
	public final static String TAG_CFG_FACTORY_CLSID = "CfgFactoryPROGID";
	public final static String TAG_OBJ_FACTORY_CLSID = "ObjectFactoryCLSID";
	public final static String TAG_PRIVATE = "Private";
	public final static String TAG_INFO = "Info";
	public final static String TAG_PROPERTIES = "Properties";
	public final static String TAG_OBJ_PROPERTIES = "ObjectProperties";
	public final static String TAG_RESOURCES = "Resources";
	public final static String ATTR_FILE = "file";
	public final static String TAG_ALL_WEB_CAPABILITES = "AllWebCapabilities";
	public final static String TAG_ALLOWED_UPLOAD_FILE_TYPES = "AllowedUploadFileTypes";
	public final static String TAG_MAX_UPLOAD_FILE_SIZE = "MaxUploadFileSize";
	public final static String TAG_PARENT_SERVICE_TYPE = "ParentServiceType";
	public final static String TAG_DEPRECATED = "Deprecated";
	
	private String rootTag = null;		//xml tag name to use for the STE root node.
	private String name = null;			//name of the SE
	private String description = null;	//description of the SE
	private String displayName = null;	//display name of the SE
	private String typeCLSID = null;	//CLSID of the SE type
	private String configFactoryCLSID = null; //Configuration Factory CLSID of the SE type
	private String objectFactoryCLSID = null; //Object Factory CLSID of the SE type
	private boolean privateFlag = false;		//flag indicating if the SE is private
	/**
	 * Stays -1 until the parser or setMaxUploadFileSize assigns it; toXMLElement writes the -1 out
	 * as text rather than omitting it.
	 */
	private long maxUploadFileSize = -1;		//Maximum upload file size allowed for Upload Service.
	private String allowedUploadFileTypes = null; //Various file types allowed for UploadService.
	private boolean deprecatedFlag = false;  
	/**
	 * The XML constructor may replace each of the three string maps whole, and callers only ever
	 * receive copies of them through the getAll methods.
	 */
	private Map<String, String> infoProperties = new HashMap<String, String>(); //Map of the info properties.
	private Map<String, String> typeProperties = new HashMap<String, String>(); //Map of the type properties.
	private Map<String, String> resourceProperties = new HashMap<String, String>(); //Map of the resource properties.
	/**
	 * The XML constructor never fills this map, and neither toJSON nor toXMLElement writes it out;
	 * it changes only through setObjectProperty.
	 */
	private Map<String, PropertyInfo> objectProperties = new HashMap<String, PropertyInfo>(); //Map of the object properties.
	
	/**
	 * Constructor 
	 * @param rootTagName the XML tag name to use when returning the SE as an XML file.
	 */
	protected TypeInfo(String rootTagName) {
		// The root tag is stored only after this check, and toXMLElement relies on it when
		// creating the root element.
		Args.checkForNull(rootTagName);
		this.rootTag = rootTagName;
	}
	
	/**
	 * Constructor
	 * @param rootTagName the XML tag name to use when returning the SE as an XML file.
	 * @param rootXmlElement {@link Element}, the DOM element containing the info for the TypeInfo object.
	 * @throws Exception an exception is thrown when one occurs in the parsing of the XML element.
	 */
	protected TypeInfo(String rootTagName, Element rootXmlElement) throws Exception {
		// Runs the one-argument constructor first, so the root tag is checked and stored and all
		// fields hold their defaults before any child is read.
		this(rootTagName);
		Args.checkForNull(rootXmlElement);
		// Only direct children are scanned here; deeper nodes are read only through
		// XMLUtil.extractProperties for the property groups.
		NodeList nodeList = rootXmlElement.getChildNodes();
		for (int i=0; i<nodeList.getLength(); i++) {
			Node n = nodeList.item(i);
			// Text, comment and other non-element nodes, such as the whitespace between tags, are
			// skipped.
			if (n.getNodeType() != Node.ELEMENT_NODE)
				continue;
			Element e = (Element)n;
			try {			
				// Tag names are compared case-insensitively against strings from decode. A child
				// matching no branch is ignored, and if the same tag appears twice, the later one
				// overwrites the earlier value.
				if (e.getTagName().equalsIgnoreCase(decode(4225, -164))) {
					this.name = e.getTextContent();
				}else if (e.getTagName().equalsIgnoreCase(decode(4250, 25325))) {
					this.displayName = e.getTextContent();
				}else if (e.getTagName().equalsIgnoreCase(decode(4254, -8058))) {
					// This branch and a later one both assign typeCLSID, so when both tags are
					// present, whichever comes later in the document wins.
					this.typeCLSID = e.getTextContent();
				}else if (e.getTagName().equalsIgnoreCase(decode(4251, -8810))) {
					this.description = e.getTextContent();
				}else if (e.getTagName().equalsIgnoreCase(decode(4230, -4560))) {
					this.typeCLSID = e.getTextContent();
				}else if (e.getTagName().equalsIgnoreCase(decode(4248, -3589))) {
					this.configFactoryCLSID = e.getTextContent();
				}else if (e.getTagName().equalsIgnoreCase(decode(4252, 1686))) {
					this.objectFactoryCLSID = e.getTextContent();
				}else if (e.getTagName().equalsIgnoreCase(decode(4231, -16045))) {
					this.allowedUploadFileTypes = e.getTextContent();
				}else if (e.getTagName().equalsIgnoreCase(decode(4229, -31073))) {
					// Long.parseLong throws NumberFormatException for empty or non-numeric text,
					// including text with surrounding whitespace, and that aborts the whole
					// constructor.
					this.maxUploadFileSize = Long.parseLong(e.getTextContent());
				}else if (e.getTagName().equalsIgnoreCase(decode(4238, 19728))) {
					// The whole map is replaced, not merged, so any entries from an earlier
					// element of the same group are dropped.
					this.infoProperties = XMLUtil.extractProperties(e.getChildNodes());
				}else if (e.getTagName().equalsIgnoreCase(decode(4244, -10030))) {
					this.typeProperties = XMLUtil.extractProperties(e.getChildNodes());
				}else if (e.getTagName().equalsIgnoreCase(decode(4246, -20823))) {
					this.resourceProperties = XMLUtil.extractProperties(e.getChildNodes());
				}else if (e.getTagName().equalsIgnoreCase(decode(4245, -84))) {
					// Boolean.parseBoolean gives true only for the text "true" in any letter case;
					// anything else, including empty text, gives false.
					this.privateFlag = Boolean.parseBoolean(e.getTextContent());
				}else if (e.getTagName().equalsIgnoreCase(decode(4224, 17314))) {
					this.deprecatedFlag = Boolean.parseBoolean(e.getTextContent());
				}
			}catch (Exception ex) {
				// Rethrowing keeps the original exception, so a parse failure reaches the caller
				// with its type unchanged.
				throw ex;
			}
		}
		
		// The name is the only required child. A missing name element makes construction fail, but
		// an empty one passes, because its text content is an empty string rather than null.
		if (name == null)
			throw new Exception(decode(4249, -5489)); 
	}
		
	public String getResourceProperty(String key) {
		// Returns null both for an absent key and for a key stored with a null value.
		return resourceProperties.get(key);
	}
	
	public void setResourceProperty(String key, String val){
		resourceProperties.put(key, val);
	}
	
	public Map<String, String> getAllResourceProperties() {
		// Returns a copy, so changes to the result do not reach this object; use
		// setResourceProperty to modify the stored map.
		return new HashMap<String, String>(resourceProperties);
	}
	
	public String getInfoProperty(String key) {
		return infoProperties.get(key);
	}
	
	public void setInfoProperty(String key, String val){
		infoProperties.put(key, val);
	}
	
	public Map<String, String> getAllInfoProperties() {
		return new HashMap<String, String>(infoProperties);
	}
	
	public void setTypeProperty(String key, String val){
		typeProperties.put(key, val);
	}
	
	public String getTypeProperty(String key) {
		return typeProperties.get(key);
	}
	
	public Map<String, String> getAllTypeProperties() {
		return new HashMap<String, String>(typeProperties);
	}
	
	public void setObjectProperty(String key, PropertyInfo val){
		objectProperties.put(key, val);
	}
	
	public PropertyInfo getObjectProperty(String key) {
		return objectProperties.get(key);
	}
	
	public Map<String, PropertyInfo> getAllObjectProperties() {
		return  new HashMap<String, PropertyInfo>(objectProperties);
	}
	
	public String getRootTagName() {
		return this.rootTag;
	}
		
	public long getMaxUploadFileSize(){
		return maxUploadFileSize;
	}

	public void setMaxUploadFileSize(long maxUploadFileSize){
		this.maxUploadFileSize = maxUploadFileSize;
	}
	
	public String getAllowedUploadFileTypes(){
		return allowedUploadFileTypes;
	}

	public void setAllowedUploadFileTypes(String allowedUploadFileTypes){
		this.allowedUploadFileTypes = allowedUploadFileTypes;
	}
	
	public String getName() {
		return (this.name);
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getDescription() {
		return this.description;
	}

	public void setDescription(String desc) {
		this.description = desc;
	}
	
	public String getDisplayName() {
		return this.displayName;
	}
	
	public void setDisplayName(String displayName)
	{	this.displayName = displayName;
	}

	public String getTypeCLSID() {
		// A non-empty object factory CLSID takes precedence: an objectFactoryCLSID of "ABC" yields
		// "ABC*" and typeCLSID is ignored. Otherwise typeCLSID is returned as stored, possibly
		// null.
		if (objectFactoryCLSID == null || objectFactoryCLSID.isEmpty()) {
			return typeCLSID;
		}else {
			return objectFactoryCLSID + "*";
		}
	}

	public void setTypeCLSID(String clsid) {
		// While a non-empty object factory CLSID is set, this value has no effect on what
		// getTypeCLSID returns.
		this.typeCLSID = clsid;
	}
	
	public String getConfigFactoryCLSID() {
		return configFactoryCLSID;
	}

	public void setConfigFactoryCLSID(String cfCLSID) {
		configFactoryCLSID = cfCLSID;
	}
	
	public String getObjectFactoryCLSID() {
		return objectFactoryCLSID;
	}

	public void setObjectFactoryCLSID(String ofCLSID) {
		objectFactoryCLSID = ofCLSID;
	}
	
	public boolean isPrivate() {
		return privateFlag;
	}

	public void setPrivate(boolean privateFlag) {
		this.privateFlag = privateFlag;
	}
	
	public boolean isDeprecated() {
		return deprecatedFlag;
	}

	public void setDeprecated(boolean deprecated) {
		this.deprecatedFlag = deprecated;
	}
	
	public JSONObject toJSON() {
		JSONObject target = new JSONObject();
		// These four entries are put unconditionally, unlike the two factory CLSIDs below, which
		// are added only when non-null.
		target.put(decode(4225, -164), this.getName());
		target.put(decode(4250, 25325), this.getDisplayName());
		// Uses getTypeCLSID, so when an object factory CLSID is set it appears here with the
		// trailing asterisk, as well as on its own under the object factory key.
		target.put(decode(4254, -8058), this.getTypeCLSID());
		target.put(decode(4251, -8810), this.getDescription());
		String cfClsid = this.getConfigFactoryCLSID();
		if (cfClsid != null)
			target.put(decode(4248, -3589), cfClsid);
		// The long is boxed, so this value is never null; the -1 default is passed like any other
		// size.
		target.putOpt(decode(4229, -31073), this.getMaxUploadFileSize());
		target.putOpt(decode(4231, -16045), this.getAllowedUploadFileTypes());
		String objFactoryClsid = this.getObjectFactoryCLSID();
		if (objFactoryClsid != null)
			target.put(decode(4252, 1686), objFactoryClsid);
		Map<String, String> properties = this.getAllTypeProperties();
		// Each map is a fresh copy from its getter, so the JSONObject built from it does not share
		// the instance's map.
		target.put(decode(4244, -10030), new JSONObject(properties));
		properties = this.getAllInfoProperties();
		target.put(decode(4238, 19728), new JSONObject(properties));
		properties = this.getAllResourceProperties();
		target.put(decode(4246, -20823), new JSONObject(properties));
		return target;
	}
	
	/**
	 * Create the XML representation of the TypeInfo object.
	 * @param parentDoc {@link Document}, the document to use to create the Element.
	 * @return {@link Element}, the XML representation of the TypeInfo object
	 */
	public Element toXMLElement(Document parentDoc) throws Exception {
		// The root element is created by the document but not appended to it; the caller must
		// attach the returned element.
		Element STE = parentDoc.createElement(this.rootTag);
		
		// Scalar children are created in this fixed order, and the maximum upload size is rendered
		// with String.valueOf, so the unset default appears as "-1".
		XMLUtil.createChildElement(STE, decode(4227, 32507), this.getName());
		XMLUtil.createChildElement(STE, decode(4242, 5862), this.getDisplayName());
		XMLUtil.createChildElement(STE, decode(4253, -4650), this.getTypeCLSID());
		XMLUtil.createChildElement(STE, decode(4240, 14827), this.getDescription());
		XMLUtil.createChildElement(STE, decode(4226, -29023), String.valueOf(this.getMaxUploadFileSize()));
		XMLUtil.createChildElement(STE, decode(4239, 3373), this.getAllowedUploadFileTypes());
		
		String strClsid = this.getConfigFactoryCLSID();
		if (strClsid != null)
			XMLUtil.createChildElement(STE, decode(4255, 26729), strClsid);
		
		strClsid = this.getObjectFactoryCLSID();
		if (strClsid != null)
			XMLUtil.createChildElement(STE, decode(4247, -29506), strClsid);
		
		// Passing null as the text yields a container element that is returned so the property
		// entries can be nested beneath it; the container is created even when the map is empty.
		Element objPropsParent = XMLUtil.createChildElement(STE, decode(4228, -10834), null);
		Map<String, String> properties = this.getAllTypeProperties();
		Iterator<Map.Entry<String, String> > iter = properties.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			// Map keys become child element names and values their text; HashMap iteration gives
			// no fixed order among these children.
			XMLUtil.createChildElement(objPropsParent, entry.getKey(), entry.getValue());
		}
		
		Element infoPropsParent = XMLUtil.createChildElement(STE, decode(4243, 8126), null);
		properties = this.getAllInfoProperties();
		iter = properties.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			XMLUtil.createChildElement(infoPropsParent, entry.getKey(), entry.getValue());
		}
		
		Element resourcesParent = XMLUtil.createChildElement(STE, decode(4241, 16812), null);
		properties = this.getAllResourceProperties();
		iter = properties.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			XMLUtil.createChildElement(resourcesParent, entry.getKey(), entry.getValue());
		}
		
		if (AGSException.b != 0) {
			counter++;
		}
		
		return STE;
	}
	
	/**
	 * Both arrays have 26 slots: the static initializer fills encodedStrings once, and decode
	 * fills decodedStrings lazily, one cell per table entry.
	 */
	private static final String[] encodedStrings, decodedStrings;
	
	// unpacks the encoded string table from two packed, length-prefixed strings
	static {
		// The size 26 must match the total number of chunks in both packed strings: more chunks
		// would overflow the array, and fewer would leave null cells that decode cannot read.
		String[] temp = new String[26];
		int count = 0;
		// Chunks lie back to back, each after the first preceded by one character holding its
		// length; the first chunk's length comes from chunkLength instead.
		String packed = "aZ2\322\035\374\365^s\022\345=\005\323\327\221]1\367j\241\366\231O\261 \317F\n\010;A\024\374\330\314\326\267\230\007+\327#\217rk\210\013\010\376\313\324;\323\021\341\244\243\203\004\277r\204\275\013h0\307\223\244B6\340`\374\031\011 \211\032\250\030\263U\267g\005\000\276\rd\357\020\246\211\355\342d\347[\004R\016\031\366`o{\267\022\263e\317\330\216\360v\035\222\357\rF\014Y\003\342\231\036\005!\022)\361k\013\033\262\251]w\342\230\307\225g\245\013B'\202q\014\036#k\302\215M\020\260\350/\316<bP\2643\03054\3457\313\274*1\360\271\011\344\327%\006e\370 \033&\376\177\355w\324\030\235O\237\024\031\370\255\024\321)\325\375\304\027dcr\221\013\032\307?\272\006\356!\275Dk5\026})\337\224^#\330`2\352h\356\2758\256T\201\000\263\370\253\212\n77\246\225\000\350S\320DX\021.`,+\261\240\311\014n\377s.\031\231\033\3017\0217m\017\212\325\224E\212\377/A4_\332\323\251.";
		int packedLength = packed.length();
		int chunkLength = 9;
		// pos starts at -1 because the loop advances it by one before reading. That step skips the
		// length character between chunks, and on the first pass it lands on index 0.
		int pos = -1;
		boolean secondPart = false;
		while (true) {
			pos++;
			// Trace: with pos 0 and length 9 this takes characters 0 to 8; pos then becomes 9, the
			// character at 9 gives the next length, and the next pass reads from 10.
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int k = 0;
			do {
				// Each character is XORed with a seven-value key cycling by its position within
				// the chunk, restarting at position 0 for every chunk.
				chars[k] = (char) (chars[k] ^ chunkKey(k % 7));
				k++;
			} while (k < chars.length);
			temp[count++] = new String(chars).intern();
			pos += chunkLength;
			// When pos reaches the end, the current string is used up. The first time this happens
			// the second packed string is loaded, and the second time the loop stops.
			if (pos < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (secondPart)
				break;
			packed = "\006\245_\243\n\363z\267\313\336p\235\355*V\004b\231\323$\004\205l\303~\026LJ\371\370\232\256@\321!\334\n(\361\340'O\260c\225\224o\007";
			packedLength = packed.length();
			// The second string's first chunk is 4 characters long, and pos is reset to -1 for the
			// same reason as before.
			chunkLength = 4;
			pos = -1;
			secondPart = true;
		}
		encodedStrings = temp;
		decodedStrings = new String[26];
	}
	
	/**
	 * Returns the XOR value for positions 0 to 6; positions 4 and 5 share a value, and any
	 * position from 6 on takes the default, though callers pass only k % 7.
	 */
	private static int chunkKey(int position) {
		switch (position) {
		 case 0: return 50;
		 case 1: return 57;
		 case 2: return 51;
		 case 3: return 24;
		 case 4: return 85;
		 case 5: return 85;
		 default: return 68;
		}
	}
	
	/**
	 * Maps index to a table cell and decodes that cell on first use, using two rolling keys
	 * derived from key and the cell's first character. Later calls return the cached, interned
	 * result; key is not part of the cache, so only the first key used for a cell affects its
	 * result.
	 */
	private static String decode(int index, int key) {
		// The XOR flips bits of the low byte: 4225 is 0x1081, and 0x1081 ^ 0x1096 is 0x17, cell
		// 23. The indices passed in this class fall on cells 0 to 25, each cell reached by exactly
		// one index.
		int cell = (index ^ 0x1096) & 65535;
		if (decodedStrings[cell] == null) {
			char[] data = encodedStrings[cell].toCharArray();
			// create a decoding cypher
		    int seed = 0;
		    // The seed comes from a 256-entry substitution on the low byte of the first encoded
		    // character, and that character is then decoded like the rest.
		    switch (data[0] & 255) {
		     case 0: seed = 55; break;
		     case 1: seed = 111; break;
		     case 2: seed = 182; break;
		     case 3: seed = 66; break;
		     case 4: seed = 162; break;
		     case 5: seed = 89; break;
		     case 6: seed = 228; break;
		     case 7: seed = 142; break;
		     case 8: seed = 194; break;
		     case 9: seed = 84; break;
		     case 10: seed = 23; break;
		     case 11: seed = 188; break;
		     case 12: seed = 198; break;
		     case 13: seed = 127; break;
		     case 14: seed = 221; break;
		     case 15: seed = 97; break;
		     case 16: seed = 34; break;
		     case 17: seed = 27; break;
		     case 18: seed = 108; break;
		     case 19: seed = 134; break;
		     case 20: seed = 65; break;
		     case 21: seed = 147; break;
		     case 22: seed = 160; break;
		     case 23: seed = 184; break;
		     case 24: seed = 242; break;
		     case 25: seed = 99; break;
		     case 26: seed = 53; break;
		     case 27: seed = 77; break;
		     case 28: seed = 78; break;
		     case 29: seed = 207; break;
		     case 30: seed = 51; break;
		     case 31: seed = 79; break;
		     case 32: seed = 220; break;
		     case 33: seed = 163; break;
		     case 34: seed = 31; break;
		     case 35: seed = 120; break;
		     case 36: seed = 76; break;
		     case 37: seed = 236; break;
		     case 38: seed = 36; break;
		     case 39: seed = 171; break;
		     case 40: seed = 25; break;
		     case 41: seed = 128; break;
		     case 42: seed = 73; break;
		     case 43: seed = 132; break;
		     case 44: seed = 151; break;
		     case 45: seed = 112; break;
		     case 46: seed = 215; break;
		     case 47: seed = 133; break;
		     case 48: seed = 123; break;
		     case 49: seed = 4; break;
		     case 50: seed = 21; break;
		     case 51: seed = 117; break;
		     case 52: seed = 129; break;
		     case 53: seed = 101; break;
		     case 54: seed = 35; break;
		     case 55: seed = 121; break;
		     case 56: seed = 144; break;
		     case 57: seed = 131; break;
		     case 58: seed = 104; break;
		     case 59: seed = 14; break;
		     case 60: seed = 174; break;
		     case 61: seed = 208; break;
		     case 62: seed = 218; break;
		     case 63: seed = 143; break;
		     case 64: seed = 47; break;
		     case 65: seed = 16; break;
		     case 66: seed = 169; break;
		     case 67: seed = 243; break;
		     case 68: seed = 44; break;
		     case 69: seed = 91; break;
		     case 70: seed = 93; break;
		     case 71: seed = 185; break;
		     case 72: seed = 57; break;
		     case 73: seed = 153; break;
		     case 74: seed = 42; break;
		     case 75: seed = 206; break;
		     case 76: seed = 148; break;
		     case 77: seed = 219; break;
		     case 78: seed = 170; break;
		     case 79: seed = 69; break;
		     case 80: seed = 62; break;
		     case 81: seed = 176; break;
		     case 82: seed = 75; break;
		     case 83: seed = 168; break;
		     case 84: seed = 63; break;
		     case 85: seed = 213; break;
		     case 86: seed = 232; break;
		     case 87: seed = 155; break;
		     case 88: seed = 237; break;
		     case 89: seed = 201; break;
		     case 90: seed = 205; break;
		     case 91: seed = 46; break;
		     case 92: seed = 1; break;
		     case 93: seed = 173; break;
		     case 94: seed = 138; break;
		     case 95: seed = 177; break;
		     case 96: seed = 102; break;
		     case 97: seed = 195; break;
		     case 98: seed = 114; break;
		     case 99: seed = 13; break;
		     case 100: seed = 88; break;
		     case 101: seed = 115; break;
		     case 102: seed = 83; break;
		     case 103: seed = 190; break;
		     case 104: seed = 72; break;
		     case 105: seed = 217; break;
		     case 106: seed = 154; break;
		     case 107: seed = 113; break;
		     case 108: seed = 157; break;
		     case 109: seed = 110; break;
		     case 110: seed = 12; break;
		     case 111: seed = 202; break;
		     case 112: seed = 98; break;
		     case 113: seed = 116; break;
		     case 114: seed = 61; break;
		     case 115: seed = 183; break;
		     case 116: seed = 233; break;
		     case 117: seed = 187; break;
		     case 118: seed = 192; break;
		     case 119: seed = 3; break;
		     case 120: seed = 100; break;
		     case 121: seed = 234; break;
		     case 122: seed = 249; break;
		     case 123: seed = 251; break;
		     case 124: seed = 74; break;
		     case 125: seed = 82; break;
		     case 126: seed = 238; break;
		     case 127: seed = 86; break;
		     case 128: seed = 81; break;
		     case 129: seed = 200; break;
		     case 130: seed = 58; break;
		     case 131: seed = 33; break;
		     case 132: seed = 30; break;
		     case 133: seed = 245; break;
		     case 134: seed = 45; break;
		     case 135: seed = 5; break;
		     case 136: seed = 24; break;
		     case 137: seed = 41; break;
		     case 138: seed = 136; break;
		     case 139: seed = 167; break;
		     case 140: seed = 253; break;
		     case 141: seed = 250; break;
		     case 142: seed = 64; break;
		     case 143: seed = 92; break;
		     case 144: seed = 28; break;
		     case 145: seed = 17; break;
		     case 146: seed = 130; break;
		     case 147: seed = 204; break;
		     case 148: seed = 146; break;
		     case 149: seed = 105; break;
		     case 150: seed = 20; break;
		     case 151: seed = 191; break;
		     case 152: seed = 158; break;
		     case 153: seed = 96; break;
		     case 154: seed = 161; break;
		     case 155: seed = 197; break;
		     case 156: seed = 0; break;
		     case 157: seed = 226; break;
		     case 158: seed = 211; break;
		     case 159: seed = 203; break;
		     case 160: seed = 37; break;
		     case 161: seed = 22; break;
		     case 162: seed = 196; break;
		     case 163: seed = 224; break;
		     case 164: seed = 40; break;
		     case 165: seed = 140; break;
		     case 166: seed = 32; break;
		     case 167: seed = 165; break;
		     case 168: seed = 135; break;
		     case 169: seed = 159; break;
		     case 170: seed = 56; break;
		     case 171: seed = 152; break;
		     case 172: seed = 103; break;
		     case 173: seed = 49; break;
		     case 174: seed = 178; break;
		     case 175: seed = 6; break;
		     case 176: seed = 8; break;
		     case 177: seed = 70; break;
		     case 178: seed = 118; break;
		     case 179: seed = 223; break;
		     case 180: seed = 52; break;
		     case 181: seed = 156; break;
		     case 182: seed = 210; break;
		     case 183: seed = 18; break;
		     case 184: seed = 95; break;
		     case 185: seed = 54; break;
		     case 186: seed = 214; break;
		     case 187: seed = 212; break;
		     case 188: seed = 150; break;
		     case 189: seed = 255; break;
		     case 190: seed = 189; break;
		     case 191: seed = 39; break;
		     case 192: seed = 106; break;
		     case 193: seed = 29; break;
		     case 194: seed = 231; break;
		     case 195: seed = 80; break;
		     case 196: seed = 186; break;
		     case 197: seed = 48; break;
		     case 198: seed = 11; break;
		     case 199: seed = 241; break;
		     case 200: seed = 122; break;
		     case 201: seed = 172; break;
		     case 202: seed = 225; break;
		     case 203: seed = 244; break;
		     case 204: seed = 7; break;
		     case 205: seed = 126; break;
		     case 206: seed = 15; break;
		     case 207: seed = 107; break;
		     case 208: seed = 125; break;
		     case 209: seed = 85; break;
		     case 210: seed = 43; break;
		     case 211: seed = 50; break;
		     case 212: seed = 139; break;
		     case 213: seed = 229; break;
		     case 214: seed = 246; break;
		     case 215: seed = 38; break;
		     case 216: seed = 94; break;
		     case 217: seed = 254; break;
		     case 218: seed = 199; break;
		     case 219: seed = 2; break;
		     case 220: seed = 164; break;
		     case 221: seed = 109; break;
		     case 222: seed = 71; break;
		     case 223: seed = 239; break;
		     case 224: seed = 216; break;
		     case 225: seed = 119; break;
		     case 226: seed = 252; break;
		     case 227: seed = 247; break;
		     case 228: seed = 149; break;
		     case 229: seed = 59; break;
		     case 230: seed = 124; break;
		     case 231: seed = 26; break;
		     case 232: seed = 145; break;
		     case 233: seed = 9; break;
		     case 234: seed = 179; break;
		     case 235: seed = 137; break;
		     case 236: seed = 193; break;
		     case 237: seed = 180; break;
		     case 238: seed = 235; break;
		     case 239: seed = 68; break;
		     case 240: seed = 248; break;
		     case 241: seed = 19; break;
		     case 242: seed = 141; break;
		     case 243: seed = 67; break;
		     case 244: seed = 166; break;
		     case 245: seed = 181; break;
		     case 246: seed = 240; break;
		     case 247: seed = 222; break;
		     case 248: seed = 209; break;
		     case 249: seed = 230; break;
		     case 250: seed = 175; break;
		     case 251: seed = 227; break;
		     case 252: seed = 10; break;
		     case 253: seed = 87; break;
		     case 254: seed = 60; break;
		     case 255: seed = 90; break;
		    }
		    
		    // init rolling key A
		    int keyA = (key & 255) - seed;
		    if (keyA < 0)
		    	keyA += 256;
		    
		    // init rolling key B
		    int keyB = (((key & 65535) >>> 8)) - seed;
		    if (keyB < 0)
		    	keyB += 256;
		
		    // decode
		    for (int i = 0; i < data.length; i ++) {
		    	// Even positions use keyA and odd positions keyB, so the two keys evolve
		    	// independently over alternating characters.
		    	if (i % 2 == 0) {
		    		data[i] = (char)(data[i] ^ keyA);
		    		// The key is rotated right by three bits within a byte and mixed with the
		    		// just-decoded character, so each output depends on all earlier characters of
		    		// the same parity.
		    		keyA = ((((keyA >>> 3 | keyA << 5) & 255) ^ data[i]) & 255);
		    	}else {
		    		data[i] = (char)(data[i] ^ keyB);
		    		keyB = ((((keyB >>> 3 | keyB << 5) & 255) ^ data[i]) & 255);
		    	}
		    }
		    
		    // convert it to string:
		    String value = new String(data).intern();
		    // Interned and cached, so later calls for this cell return the same String instance
		    // without decoding again.
		    decodedStrings[cell] = value;
		}
		
		return decodedStrings[cell];
	}	
}
