package com.esri.arcgis.discovery.servicelib.type;

/**
 * Description of an object property of a type.
 */
public class PropertyInfo {

}
