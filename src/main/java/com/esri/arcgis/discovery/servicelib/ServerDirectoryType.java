/*
 * Names the kinds of server directories a service can be given.
 */
package com.esri.arcgis.discovery.servicelib;

public enum ServerDirectoryType
{
    OUTPUT, CACHE, JOBS, INDEX, INPUT, JOBREGISTRY, UPLOADS
}
