// Stand-in for ArcObjects' EngineInitializer, not the real product.
package com.esri.arcgis.system;

public class EngineInitializer {
	private static volatile int productCode;

	// No native engine to start: just remember the product code.
	public static void initializeServer(int productCode) {
		EngineInitializer.productCode = productCode;
	}
}
