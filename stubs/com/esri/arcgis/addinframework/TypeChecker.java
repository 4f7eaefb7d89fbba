// Stand-in for ArcObjects' add-in TypeChecker, not the real product.
package com.esri.arcgis.addinframework;

public class TypeChecker {
	public static boolean instanceOf(Object obj, Class<?> type) {
		return type != null && type.isInstance(obj);
	}
}
