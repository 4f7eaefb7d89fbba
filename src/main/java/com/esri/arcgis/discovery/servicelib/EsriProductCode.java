/*
 * Lists the product codes; SERVER is the only one, and toInt returns its number, 5.
 */
package com.esri.arcgis.discovery.servicelib;

public enum EsriProductCode
{
    SERVER(5);

    public static boolean flowFlag = false;

    private final int code;

    private EsriProductCode( int code )
    {
        this.code = code;
    }

    public int toInt()
    {
        return this.code;
    }
}
