/*
 * Checks that Messages texts come from the bundle, that an unknown key yields the key between
 * exclamation marks, and that code parameters are substituted.
 */
package com.esri.arcgis.discovery.servicelib;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.esri.arcgis.discovery.servicelib.impl.ServiceLibLogCode;

import org.junit.jupiter.api.Test;

class MessagesTest {

	@Test
	void textsComeFromTheBundle() {
		assertEquals("The server context is disabled.", Messages.getString("CONTEXT_DISABLED"));
		assertEquals("!NO_SUCH_KEY!", Messages.getString("NO_SUCH_KEY"));
		assertEquals("Extension x was not found.", ServiceLibLogCode.EXTN_NOT_FOUND.params("x").message());
	}
}
