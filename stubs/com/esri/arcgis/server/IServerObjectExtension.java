// Stand-in for ArcObjects' IServerObjectExtension marker interface, not the real product.
package com.esri.arcgis.server;

public interface IServerObjectExtension {
}
