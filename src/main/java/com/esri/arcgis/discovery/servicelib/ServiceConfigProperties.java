/*
 * Holds the configuration of one service: an identity of folder, name, type and server object
 * class id fixed at construction, plus usage and startup limits, capabilities, and maps of
 * service, system, framework and per-extension properties. The identity constructor sets defaults
 * and runs the argument checks, and the stream and file constructors run it first and then parse
 * XML, so parsed values go through the same setters a caller would use. Parsing reads the usage
 * time, the service capabilities, the service properties and each enabled extension, keyed by its
 * type name. Instances are serializable, so every map stored here travels with them.
 */
package com.esri.arcgis.discovery.servicelib;

import com.esri.arcgis.discovery.util.Args;
import com.esri.arcgis.discovery.util.XMLUtil;
import com.esri.arcgis.discovery.util.XPathQueryBuilder;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ServiceConfigProperties
        implements Serializable
{
    private static final long serialVersionUID = 1L;
    private String folder;
    private String serviceName;
    private String serviceType;
    private String serviceCapabilities;
    private Map<String, String> frameworkProperties;
    private String serverObjectClsid;
    private Map<String, String> serviceProperties;
    private long maxUsageTime;
    private long maxStartupTime;
    private Map<String, String> systemProperties;
    private Map<String, String> extensionCapabilities;
    private Map<String, Map<String, String>> extensionProperties;
    private Map<String, String> extAliasTable;
    private long keepAliveInterval;
    /**
     * Shared string table: indices 0 to 2 and 14 to 18 are argument names passed to the null
     * checks, while 3 to 13 are element names, paths and filter parts used by the XML parser;
     * moving an entry breaks both uses.
     */
    private static final String[] keys = {"soClsid", "serviceType", "serviceName", "ServerObjectConfiguration/MaxUsageTime", "Enabled", "=", "TypeName", "true", "Properties", "Capabilities", "ServerObjectConfiguration/Capabilities", "Extension", "ServerObjectConfiguration", "Properties/*", "frameworkProperties", "extensionName", "properties", "sysProps", "soProps"};

    public long getKeepAliveInterval()
    {
        return this.keepAliveInterval;
    }

    public void setKeepAliveInterval( long keepAliveInterval )
    {
        this.keepAliveInterval = keepAliveInterval;
    }

    public ServiceConfigProperties( String folder, String serviceName, String serviceType, String soClsid, String cfgFilePath )
            throws Exception
    {
        this(folder, serviceName, serviceType, soClsid);
        // loadFromFile runs after the delegated constructor, so the defaults and null checks are
        // in place before any parsed value is set.
        loadFromFile(cfgFilePath);
    }

    public ServiceConfigProperties( String folder, String serviceName, String serviceType, String soClsid, InputStream cfgFileStream )
            throws Exception
    {
        this(folder, serviceName, serviceType, soClsid);
        loadFromStream(cfgFileStream);
    }

    public ServiceConfigProperties( String folder, String serviceName, String serviceType, String soClsid )
    {
        boolean flowFlag = EsriProductCode.flowFlag;
        this.folder = null;
        this.serviceName = null;
        this.serviceType = null;
        this.serviceCapabilities = null;
        this.frameworkProperties = new HashMap<>();
        this.serverObjectClsid = null;

        this.serviceProperties = new HashMap<>();
        // Both limits default to zero; parsing fills only the usage time, so the startup time
        // stays zero unless it is set.
        this.maxUsageTime = 0L;
        this.maxStartupTime = 0L;
        this.systemProperties = new HashMap<>();
        this.extensionCapabilities = new HashMap<>();
        this.extensionProperties = new HashMap<>();
        this.extAliasTable = new HashMap<>();

        // Starts at -1 and changes only through the setter; parsing never sets it.
        this.keepAliveInterval = -1L;

        Args.checkForNull(keys[2], serviceName);
        Args.checkForNull(keys[1], serviceType);
        Args.checkForNull(keys[0], soClsid);

        // Empty and slash folder names become null, so a service in the root folder reports
        // getFolder() as null whichever of the three forms it was given.
        if ((folder == null) || (folder.equals("")) || (folder.equals("/"))) {
            folder = null;
        }

        this.folder = folder;
        this.serviceName = serviceName;
        this.serviceType = serviceType;
        this.serverObjectClsid = soClsid;

        if (AGSException.debug) {
            EsriProductCode.flowFlag = !flowFlag;
        }
    }

    public String getFolder()
    {
        return this.folder;
    }

    public String getServiceName()
    {
        return this.serviceName;
    }

    public String getServiceType()
    {
        return this.serviceType;
    }

    public long getMaxStartupTime()
    {
        return this.maxStartupTime;
    }

    public void setMaxStartupTime( long maxStartupTime )
    {
        this.maxStartupTime = maxStartupTime;
    }

    public String getServerObjectClsid()
    {
        return this.serverObjectClsid;
    }

    public long getMaxUsageTime()
    {
        return this.maxUsageTime;
    }

    public void setMaxUsageTime( long maxUsageTime )
    {
        this.maxUsageTime = maxUsageTime;
    }

    public void setServiceProperties( Map<String, String> soProps )
    {
        Args.checkForNull(keys[18], soProps);
        // The caller's map is stored as is, not copied, so later changes by the caller show
        // through; the system and framework setters do the same.
        this.serviceProperties = soProps;
    }

    public Map<String, String> getServiceProperties()
    {
        // The null branch returns a new empty map that is not stored, so entries put into it are
        // lost.
        if (this.serviceProperties == null)
        {
            return new HashMap<>();
        }
        return this.serviceProperties;
    }

    public void setSystemProperties( Map<String, String> sysProps )
    {
        Args.checkForNull(keys[17], sysProps);
        this.systemProperties = sysProps;
    }

    public Map<String, String> getSystemProperties()
    {
        if (this.systemProperties == null)
        {
            return new HashMap<>();
        }
        return this.systemProperties;
    }

    public void setServiceCapabilities( String capabilities )
    {
        this.serviceCapabilities = capabilities;
    }

    public String getServiceCapabilities()
    {
        return this.serviceCapabilities;
    }

    public String[] getAllExtensionNames()
    {
        // Names come only from the properties map, so an extension given capabilities but never
        // properties is not listed here or by containsExtension.
        return this.extensionProperties.keySet().toArray(new String[0]);
    }

    public void setExtensionProperties( String extensionName, Map<String, String> properties )
    {
        Args.checkForNull(keys[15], extensionName);
        Args.checkForNull(keys[16], properties);
        this.extensionProperties.put(extensionName, properties);
    }

    public Map<String, String> getExtensionProperties( String extensionName )
    {
        if (this.extensionProperties.containsKey(extensionName))
        {
            // Returns the stored map itself; an unknown name gets a fresh empty map that is not
            // kept.
            return this.extensionProperties.get(extensionName);
        }
        return new HashMap<>();
    }

    public String getExtensionCapabilties( String extensionName )
    {
        // Returns null for an extension with no recorded capabilities.
        return this.extensionCapabilities.get(extensionName);
    }

    public void setExtensionCapabilities( String extensionName, String capabilties )
    {
        this.extensionCapabilities.put(extensionName, capabilties);
    }

    public boolean containsExtension( String extensionName )
    {
        return this.extensionProperties.containsKey(extensionName);
    }

    public void setExtAliasTable( Map<String, String> extAliasTable )
    {
        // Merges into the existing table instead of replacing it: keys already present are
        // overwritten, others are kept, and a null argument makes putAll throw
        // NullPointerException.
        this.extAliasTable.putAll(extAliasTable);
    }

    public Map<String, String> getExtAliasTable()
    {
        return this.extAliasTable;
    }

    private void loadFromFile( String path )
            throws Exception
    {
        // The stream is closed in the finally block whether or not parsing succeeds; an exception
        // from close replaces one thrown while loading.
        FileInputStream fis = new FileInputStream(path);
        try
        {
            loadFromStream(fis);
        }
        finally
        {
            if (fis != null)
                try
                {
                    fis.close();
                }
                catch (Exception e)
                {
                    throw e;
                }
        }
    }

    private void loadFromStream( InputStream cfgFileStream )
            throws Exception
    {
        boolean flowFlag = EsriProductCode.flowFlag;

        Document doc = XMLUtil.openXMLDocument(cfgFileStream);

        // Evaluated as an XPath number, the value comes back as a Double and longValue truncates
        // it: 600 becomes 600, 12.9 becomes 12, and an absent element evaluates to NaN, which
        // longValue turns into 0.
        Object objMaxUsageTime = XMLUtil.runXPathQuery(keys[3], doc, XPathConstants.NUMBER);
        try
        {
            if ((objMaxUsageTime != null) && ((objMaxUsageTime instanceof Double)))
            {
                setMaxUsageTime(((Double)objMaxUsageTime).longValue());
            }
        }
        catch (Exception e)
        {
            throw e;
        }

        // Any String result is stored, so under XPath string rules an absent capabilities element
        // sets an empty string rather than leaving the field null.
        Object objCapabilities = XMLUtil.runXPathQuery(keys[10], doc, XPathConstants.STRING);
        try
        {
            if ((objCapabilities != null) && ((objCapabilities instanceof String)))
            {
                setServiceCapabilities((String)objCapabilities);
            }
        }
        catch (Exception e)
        {
            throw e;
        }

        XPathQueryBuilder builder = new XPathQueryBuilder(XPathQueryBuilder.XPathQuerySearchType.CURRENT_CONTEXT);
        builder.addElement(keys[12]);
        builder.addElement(keys[8]);
        // The query asks for a single node, but the result is used only if it is also a NodeList,
        // whose entries are then turned into the service properties map.
        Object objServiceProperties = XMLUtil.runXPathQuery(builder.toXPath(), doc, XPathConstants.NODE);
        try
        {
            if ((objServiceProperties != null) && ((objServiceProperties instanceof NodeList)))
            {
                setServiceProperties(XMLUtil.extractProperties((NodeList)objServiceProperties));
            }
        }
        catch (Exception e)
        {
            throw e;
        }

        // Builds a query for Extension elements at any depth, filtered on Enabled equal to true,
        // so only extensions matching that filter are read.
        XPathQueryBuilder builder1 = new XPathQueryBuilder(XPathQueryBuilder.XPathQuerySearchType.ANY_DEPTH);
        builder1.addElement(keys[11]);
        builder1.openFilter();
        builder1.addFilter(keys[4], keys[5], keys[7]);
        builder1.closeFilter();
        Object objExtensions = XMLUtil.runXPathQuery(builder1.toXPath(), doc, XPathConstants.NODESET);
        try
        {
            if ((objExtensions != null) && ((objExtensions instanceof NodeList)))
            {
                NodeList extensions = (NodeList)objExtensions;

                for (int i = 0; i < extensions.getLength(); i++)
                {
                    Node extension = extensions.item(i);
                    try
                    {
                        // only element nodes describe an extension
                        if ((extension.getNodeType() == Node.ELEMENT_NODE) || (flowFlag))
                        {
                            // The extension's TypeName text is the key for both its capabilities
                            // and its properties; a later extension with the same name overwrites
                            // an earlier one.
                            String extnName = XMLUtil.getTextContentOfChildElement(extension, keys[6], false);

                            String capabilities = XMLUtil.getTextContentOfChildElement(extension, keys[9], true);
                            setExtensionCapabilities(extnName, capabilities);

                            Object objProperties = XMLUtil.runXPathQuery(keys[13], extension, XPathConstants.NODESET);

                            if ((objProperties != null) && ((objProperties instanceof NodeList)))
                            {
                                Map<String, String> extnProperties = XMLUtil.extractProperties((NodeList)objProperties);

                                setExtensionProperties(extnName, extnProperties);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        throw e;
                    }
                    if (flowFlag) {
                        break;
                    }
                }
            }
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    public Map<String, String> getFrameworkProperties()
    {
        // Returns the live map; unlike the service and system getters, it has no null fallback.
        return this.frameworkProperties;
    }

    public void setFrameworkProperties( Map<String, String> frameworkProperties ) {
        Args.checkForNull(keys[14], frameworkProperties);
        this.frameworkProperties = frameworkProperties;
    }
}
