/*
 * Builds per-host log directory paths under a log home. getServicesLogDir gives this host's shared
 * services folder, and getServiceLogDir adds an optional folder and a name.type leaf, then creates
 * the directories.
 */
package com.esri.arcgis.discovery.servicelib;

import com.esri.arcgis.discovery.util.AGSIPUtil;

import java.io.File;

public class PathUtil
{
    private static final String logFolderName = "services";

    public static String getServiceLogDir( String logHomeDir, String folder, String serviceName, String serviceType )
    {
        String servicesLogDir = getServicesLogDir(logHomeDir);

        if (folder != null)
        {
            servicesLogDir += File.separator + folder;
        }

        servicesLogDir += File.separator + serviceName + "." + serviceType;

        new File(servicesLogDir).mkdirs();

        return servicesLogDir;
    }

    public static String getServicesLogDir( String logHomeDir )
    {
        try
        {
            // The separator is added only when missing, so it is not doubled; a null logHomeDir
            // throws here and is wrapped below like a failed host lookup.
            if (!logHomeDir.endsWith(File.separator))
            {
                logHomeDir += File.separator;
            }

            return logHomeDir + AGSIPUtil.getFQLocalHost() + File.separator + logFolderName + File.separator;
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }
}
