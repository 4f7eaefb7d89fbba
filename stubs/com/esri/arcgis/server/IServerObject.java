// Stand-in for ArcObjects' IServerObject marker interface, not the real product.
package com.esri.arcgis.server;

public interface IServerObject {
}
