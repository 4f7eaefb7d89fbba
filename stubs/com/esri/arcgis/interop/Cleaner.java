// Stand-in for ArcObjects' Cleaner (COM reference tracking), not the real product.
package com.esri.arcgis.interop;

public class Cleaner {
	public static void trackObjectsInCurrentThread() {
		// Java holds no COM references, so there is nothing to track.
	}

	public static void releaseAllInCurrentThread() {
		// Java holds no COM references, so there is nothing to release.
	}
}
