/*
 * Describes one serializable server directory entry: a path, an optional URL and description, and
 * a directory type.
 */
package com.esri.arcgis.discovery.servicelib;

import com.esri.arcgis.discovery.util.Args;

import java.io.Serializable;

public class ServerDirectory
        implements Serializable
{
    private static final long serialVersionUID = 1L;
    private String path = null;
    private String url = null;
    private String description = null;
    private ServerDirectoryType type = null;
    /**
     * Argument names for the null checks, by position: 0 names the type and 1 the path, which is
     * why the constructor reads them in reverse order.
     */
    private static final String[] argKeys = {"type", "path"};

    public ServerDirectory(String path, String url, String description, ServerDirectoryType type)
    {
        Args.checkForNull(argKeys[1], path);
        Args.checkForNull(argKeys[0], type);

        this.path = path;
        this.url = url;
        this.description = description;
        this.type = type;
    }

    public String getPath()
    {
        return this.path;
    }

    /**
     * The setters do not repeat the constructor's checks, so path or type can be set to null after
     * construction.
     */
    public void setPath(String path)
    {
        this.path = path;
    }

    public String getUrl()
    {
        return this.url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getDescription()
    {
        return this.description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public ServerDirectoryType getType()
    {
        return this.type;
    }

    public void setType(ServerDirectoryType type)
    {
        this.type = type;
    }
}
