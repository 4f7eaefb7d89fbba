/*
 * Exercises LocalServerContext end to end with the example server object, configuration factory
 * and utility. It covers capacity and ID rules, enabling, release of registered objects, service
 * start and shutdown, startup errors and failures, factory call order and utility creation. Static
 * helpers from TestHost build properties, start services and send SOAP requests.
 */
package com.esri.arcgis.discovery.servicelib.impl;

import static com.esri.arcgis.discovery.example.ServiceHostExample.SERVICE_TYPE;
import static com.esri.arcgis.discovery.servicelib.impl.TestHost.DIRS;
import static com.esri.arcgis.discovery.servicelib.impl.TestHost.props;
import static com.esri.arcgis.discovery.servicelib.impl.TestHost.soap;
import static com.esri.arcgis.discovery.servicelib.impl.TestHost.start;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.arcgis.discovery.example.ServiceHostExample.ConfigurationFactory;
import com.esri.arcgis.discovery.example.ServiceHostExample.ServerObject;
import com.esri.arcgis.discovery.example.ServiceHostExample.Utility;
import com.esri.arcgis.discovery.servicelib.AGSCapacityException;
import com.esri.arcgis.discovery.servicelib.AGSException;
import com.esri.arcgis.discovery.servicelib.AGSStartupTimeoutException;
import com.esri.arcgis.discovery.servicelib.ConfigFactory;
import com.esri.arcgis.discovery.servicelib.PathUtil;
import com.esri.arcgis.discovery.servicelib.Service;
import com.esri.arcgis.discovery.servicelib.ServiceConfigProperties;
import com.esri.arcgis.discovery.util.PathFinder;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class LocalServerContextTest {

	/**
	 * Creates a config factory for service Sample with no folder, the example factory class name
	 * as CLSID, the shared DIRS and an empty environment.
	 */
	static ConfigFactory factory(LocalServerContext context) throws Exception {
		return context.createConfigFactory(null, "Sample", SERVICE_TYPE, ConfigurationFactory.class.getName(), DIRS, new HashMap<>());
	}

	@Test
	void administersTheContext() throws Exception {
		LocalServerContext context = new LocalServerContext();
		// Capacity 2: a second init and a second context ID both throw AGSCapacityException, and
		// only two reservations succeed.
		context.init(2);
		assertThrows(AGSCapacityException.class, () -> context.init(2));
		context.setContextID("one");
		assertThrows(AGSCapacityException.class, () -> context.setContextID("two"));
		assertEquals("one", context.getContextID());
		// The PID is this JVM's process id as a decimal string.
		assertEquals(String.valueOf(ProcessHandle.current().pid()), context.getPID());
		assertTrue(context.reserveCapacity());
		assertTrue(context.reserveCapacity());
		assertFalse(context.reserveCapacity());

		ConfigFactory removed = factory(context);
		ConfigFactory registered = factory(context);
		// The test removes the first factory using its hashCode as the ID, taking it out of the
		// context's registry.
		context.removeObject(String.valueOf(removed.hashCode()));
		// After one release the registered factory still answers; after the second it throws
		// AGSException, while the removed one keeps working, so the second release reaches only
		// objects still registered.
		context.release();
		registered.test();
		context.release();
		removed.test();
		assertThrows(AGSException.class, registered::test);

		// A disabled context refuses reservations, and each of the three create calls fails with
		// AGSCapacityException.
		context.enable(false);
		assertFalse(context.reserveCapacity());
		assertThrows(AGSCapacityException.class, () -> context.createService(props(SERVICE_TYPE, ServerObject.class), DIRS, new HashMap<>(), null));
		assertThrows(AGSCapacityException.class, () -> factory(context));
		assertThrows(AGSCapacityException.class, () -> context.createUtilityObject(Utility.class.getName(), Map.of()));
	}

	@Test
	void startsTheServerObjectAndShutsItDown() throws Exception {
		// Baseline of the static running counter, so instances from other tests do not skew the
		// check.
		int running = ServerObject.running.get();
		Service service = start(props(SERVICE_TYPE, ServerObject.class), null);
		assertEquals(running + 1, ServerObject.running.get());
		assertNull(service.getStartupErrors());
		assertTrue(service.isExtensionEnabled("SampleExtension"));
		// Starting creates the service log folder Sample.SampleServer under the services log dir
		// of the default log home.
		assertTrue(new File(PathUtil.getServicesLogDir(PathFinder.getDefaultLogHomeDir()), "Sample.SampleServer").isDirectory());

		service.shutdown();
		assertEquals(running, ServerObject.running.get());

		// debugModeEnabled is process-wide; the finally block resets it and AGSException.debug so
		// later tests run without debug.
		ConfigFactoryImpl.debugModeEnabled = true;
		try {
			start(props(SERVICE_TYPE, ServerObject.class), null).shutdown();
		} finally {
			ConfigFactoryImpl.debugModeEnabled = false;
			AGSException.debug = false;
		}
	}

	@Test
	void startupErrorsComeBackAndTheServiceRuns() throws Exception {
		ServiceConfigProperties props = props(SERVICE_TYPE, ServerObject.class);
		// Without Greeting, the start reports an error text but still succeeds.
		props.getServiceProperties().remove("Greeting");
		Service service = start(props, null);
		assertEquals("no Greeting is set, Sample greets with Hello", service.getStartupErrors());
		// The reply shows the default greeting Hello, the capabilities Map,Query and the input
		// upper-cased.
		assertEquals("Sample soap [Map,Query]: Hello ABC", soap(service, null, "abc"));
	}

	@Test
	void failedStartsAreRefused() throws Exception {
		assertThrows(AGSException.class, () -> start(props(SERVICE_TYPE, TestHost.BrokenServerObject.class), null));
		// Passing only the first entry of DIRS fails with a message naming JOBREGISTRY.
		AGSException noRegistry = assertThrows(AGSException.class, () -> new LocalServerContext()
				.createService(props(SERVICE_TYPE, ServerObject.class), List.of(DIRS.get(0)), new HashMap<>(), null));
		assertTrue(noRegistry.getMessage().contains("JOBREGISTRY"));
		ServiceConfigProperties slow = props(SERVICE_TYPE, TestHost.SlowStartServerObject.class);
		// A startup limit of 1 is shorter than the slow server object takes to start, giving
		// AGSStartupTimeoutException.
		slow.setMaxStartupTime(1);
		assertThrows(AGSStartupTimeoutException.class, () -> start(slow, null));
	}

	@Test
	void configurationFactoryGetsEachCallWithTheConvertedProperties() throws Exception {
		ConfigFactory factory = factory(new LocalServerContext());
		ServiceConfigProperties props = props(SERVICE_TYPE, ServerObject.class);
		// calls is static and shared, so it is cleared before recording this sequence.
		ConfigurationFactory.calls.clear();
		// onAdd returns the service name upper-cased, plus the name of the call.
		assertEquals(Map.of("ServiceName", "SAMPLE", "call", "onAdd"), factory.onAdd(Map.of("ServiceName", "Sample")));
		factory.beforeStart(props);
		factory.onStart(props);
		factory.test();
		factory.beforeStop(props);
		factory.onStop(props);
		factory.onRemove(props);
		assertEquals(Map.of("ServiceName", "RENAMED", "call", "onRename"), factory.onRename(Map.of("ServiceName", "Renamed")));
		// Each lifecycle call is recorded with the service name, in call order; test carries no
		// name.
		assertEquals(List.of("onAdd Sample", "beforeStart Sample", "onStart Sample", "test", "beforeStop Sample", "onStop Sample",
				"onRemove Sample", "onRename Renamed"), ConfigurationFactory.calls);
	}

	@Test
	void createsAndInitsUtilityObjects() throws Exception {
		LocalServerContext context = new LocalServerContext();
		// The ID comes from the id property, showing that init received the map; the context needs
		// no init call first.
		assertEquals("u1", context.createUtilityObject(Utility.class.getName(), Map.of("id", "u1")).getID());
		// A class that is not a UtilityObject is refused with AGSCapacityException.
		assertThrows(AGSCapacityException.class, () -> context.createUtilityObject("java.util.ArrayList", Map.of()));
	}
}
