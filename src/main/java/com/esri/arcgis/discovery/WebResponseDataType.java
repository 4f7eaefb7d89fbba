package com.esri.arcgis.discovery;

// Whether a web response carries the payload itself or the path of a file to return.
public enum WebResponseDataType {
	/**
	 * Declaration order fixes the ordinals; keep this order.
	 */
	esriWRDTPayload, esriWRDTFileToReturn
}
