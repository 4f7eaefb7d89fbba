/*
 * Checks that a service configuration read from a file path and one read from a stream give the
 * same values, and that a missing file fails.
 */
package com.esri.arcgis.discovery.servicelib;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ServiceConfigPropertiesTest {

	/**
	 * A relative path, resolved against the working directory the tests run in.
	 */
	static final String SAMPLE = "example/Sample.cfg";

	@Test
	void readsTheServiceAndItsEnabledExtensionsFromAPathAndAStream() throws Exception {
		// Folder "/" here comes back as null from getFolder, while "folder" below is kept.
		ServiceConfigProperties fromPath = new ServiceConfigProperties("/", "Sample", "SampleServer", "clsid", SAMPLE);
		ServiceConfigProperties fromStream;
		try (InputStream in = new FileInputStream(SAMPLE)) {
			fromStream = new ServiceConfigProperties("folder", "Sample", "SampleServer", "clsid", in);
		}
		// The same assertions run for both sources: usage time, capabilities, service properties,
		// and the one extension with its own capabilities and properties.
		for (ServiceConfigProperties props : new ServiceConfigProperties[] { fromPath, fromStream }) {
			assertEquals(600, props.getMaxUsageTime());
			assertEquals("Map,Query", props.getServiceCapabilities());
			assertEquals(Map.of("Greeting", "Hello"), props.getServiceProperties());
			assertArrayEquals(new String[] { "SampleExtension" }, props.getAllExtensionNames());
			assertEquals("Read", props.getExtensionCapabilties("SampleExtension"));
			assertEquals(Map.of("Greeting", "Hi"), props.getExtensionProperties("SampleExtension"));
		}
		assertNull(fromPath.getFolder());
		assertEquals("folder", fromStream.getFolder());
	}

	@Test
	void aMissingFileFails() {
		// A null folder with a nonexistent path ends in FileNotFoundException.
		assertThrows(FileNotFoundException.class, () -> new ServiceConfigProperties(null, "Sample", "SampleServer", "clsid", "no/such.cfg"));
	}
}
