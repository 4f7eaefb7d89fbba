/*
 * Checks where PathUtil puts a service's log folder and that the folder is created.
 */
package com.esri.arcgis.discovery.servicelib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.arcgis.discovery.util.AGSIPUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class PathUtilTest {

	@Test
	void serviceLogDirIsMadeUnderTheHostsServicesFolder() throws Exception {
		File logHome = Files.createTempDirectory("logs").toFile();
		// The expected layout is <logHome>/<host>/services, with the host name taken from
		// AGSIPUtil.
		File services = new File(new File(logHome, AGSIPUtil.getFQLocalHost()), "services");
		String dir = PathUtil.getServiceLogDir(logHome.getPath(), "Folder", "Name", "Type");
		// Comparing File objects rather than strings avoids separator differences; the folder and
		// name.type nest below services.
		assertEquals(new File(new File(services, "Folder"), "Name.Type"), new File(dir));
		assertTrue(new File(dir).isDirectory());
		// With a null folder, the name.type folder sits directly under services.
		assertEquals(new File(services, "Name.Type"), new File(PathUtil.getServiceLogDir(logHome.getPath(), null, "Name", "Type")));
	}
}
