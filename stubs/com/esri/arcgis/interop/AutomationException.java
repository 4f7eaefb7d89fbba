// Stand-in for ArcObjects' AutomationException: a COM error (HRESULT code + description), not the real product.
package com.esri.arcgis.interop;

import java.io.IOException;

public class AutomationException extends IOException {
	private static final long serialVersionUID = 1L;

	private final int code;
	private final String description;

	public AutomationException(int code, String description) {
		super("AutomationException: " + description);
		this.code = code;
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public int getCode() {
		return code;
	}
}
