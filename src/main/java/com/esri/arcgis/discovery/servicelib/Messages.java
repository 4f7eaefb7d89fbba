/*
 * Looks up localized strings from one resource bundle loaded once when the class initializes, and
 * returns the key wrapped as !key! instead of failing when the bundle lacks it.
 */
package com.esri.arcgis.discovery.servicelib;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
    private static final String resourceName = "com.esri.arcgis.discovery.servicelib.messages";

    private static final ResourceBundle bundle = ResourceBundle.getBundle(resourceName);

    private Messages()
    {
    }

    public static String getString( String key )
    {
        try
        {
            return bundle.getString(key);
        }
        catch (MissingResourceException e)
        {
            return '!' + key + '!';
        }
    }
}
