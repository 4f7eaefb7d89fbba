package com.esri.arcgis.discovery.servicelib;

import com.esri.arcgis.discovery.util.PathFinder;

import java.io.File;

/**
 * Describes what a server-context process is started with: its executable,
 * class path and codebase, all under the ArcGIS home.
 */
public class ServerContextFactory
{
    /**
     * Worked out once when the class loads, from the home directory as it is then.
     */
    public static final String ARCSOC_EXE_WIN = binFile("ArcSOC.exe");
    public static final String ARCSOC_EXE_WIN_11 = binFile("ArcSOC11.exe");
    public static final String ARCSOC_EXE_LINUX = binFile("ArcSOC");
    public static final String ARCSOC_EXE_LINUX_11 = binFile("ArcSOC11");

    private static String binFile( String name )
    {
        return PathFinder.getArcGISHomeDir() + File.separator + "bin" + File.separator + name;
    }

    private static String libDir()
    {
        return PathFinder.getArcGISHomeDir() + File.separator + "framework" + File.separator + "lib";
    }

    // the framework's jars, then the service's own jars, then the user extensions
    public static String buildServerContextClasspath( boolean includeUserExtensions, String serviceName )
    {
        String classpath = libDir() + File.separator + "*";

        if (serviceName != null && !serviceName.isEmpty())
        {
            classpath += File.pathSeparator + libDir() + File.separator + "services" + File.separator + serviceName + File.separator + "*";
        }

        if (includeUserExtensions)
        {
            classpath += File.pathSeparator + PathFinder.getUsrExtnDir(false) + File.separator + "*";
        }

        return classpath;
    }

    public static String getServerImplFileURL()
    {
        // A file: URI to servicelib.jar under framework/lib.
        return new File(libDir(), "servicelib.jar").toURI().toString();
    }
}
