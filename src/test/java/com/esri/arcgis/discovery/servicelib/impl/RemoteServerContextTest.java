/*
 * Runs a RemoteServerContext in this JVM and reaches it only through its RMI stub. It checks that
 * the context serves requests, configuration factories and utility objects just as the local
 * context does. It also checks that the startup delay and verbose system properties change what is
 * logged and how long service creation takes.
 */
package com.esri.arcgis.discovery.servicelib.impl;

import static com.esri.arcgis.discovery.example.ServiceHostExample.EXTENSION;
import static com.esri.arcgis.discovery.example.ServiceHostExample.SERVICE_TYPE;
import static com.esri.arcgis.discovery.servicelib.impl.ServiceRequestTest.answers;
import static com.esri.arcgis.discovery.servicelib.impl.TestHost.DIRS;
import static com.esri.arcgis.discovery.servicelib.impl.TestHost.props;
import static com.esri.arcgis.discovery.servicelib.impl.TestHost.start;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.arcgis.discovery.example.ServiceHostExample.ConfigurationFactory;
import com.esri.arcgis.discovery.example.ServiceHostExample.ServerObject;
import com.esri.arcgis.discovery.example.ServiceHostExample.Utility;
import com.esri.arcgis.discovery.servicelib.ConfigFactory;
import com.esri.arcgis.discovery.servicelib.ServerContext;
import com.esri.arcgis.discovery.servicelib.Service;
import com.esri.arcgis.discovery.util.PathFinder;
import com.esri.arcgis.discovery.util.ProcessUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.rmi.activation.ActivationID;
import java.rmi.server.RemoteObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import org.junit.jupiter.api.Test;

class RemoteServerContextTest {

	// held here as the activation daemon holds them: RMI keeps exported objects only weakly
	static final List<RemoteServerContext> contexts = new ArrayList<>();

	/**
	 * RemoteObject.toStub works only for an exported object, so building the context is expected
	 * to export it; the list entry is added first so it stays reachable.
	 */
	static ServerContext createStub() throws Exception {
		contexts.add(new RemoteServerContext(new ActivationID(), null));
		return (ServerContext) RemoteObject.toStub(contexts.get(contexts.size() - 1));
	}

	@Test
	void servesThroughItsStubAsTheLocalContextDoes() throws Exception {
		// The pid file is deleted first, so the assertion shows that creating the context writes
		// it again for this process.
		File pidFile = new File(PathFinder.getPidsDir(false), ProcessUtil.getProcessID() + ".pid");
		pidFile.delete();
		ServerContext context = createStub();
		assertTrue(pidFile.isFile());
		context.init(2);
		context.setContextID("remote");
		assertEquals("remote", context.getContextID());

		// The same configuration is run remotely and locally, and the answer lists for the server
		// object and the extension must match entry for entry.
		Service remote = context.createService(props(SERVICE_TYPE, ServerObject.class), DIRS, new HashMap<>(), null);
		Service local = start(props(SERVICE_TYPE, ServerObject.class), null);
		assertEquals(answers(local, null), answers(remote, null));
		assertEquals(answers(local, EXTENSION), answers(remote, EXTENSION));

		ConfigFactory factory = context.createConfigFactory(null, "Sample", SERVICE_TYPE, ConfigurationFactory.class.getName(), DIRS, new HashMap<>());
		// calls is static and shared, so it is cleared just before the two calls whose order is
		// checked.
		ConfigurationFactory.calls.clear();
		// onAdd is expected to upper-case the service name and record which callback ran.
		assertEquals(Map.of("ServiceName", "SAMPLE", "call", "onAdd"), factory.onAdd(Map.of("ServiceName", "Sample")));
		factory.onStart(props(SERVICE_TYPE, ServerObject.class));
		assertEquals(List.of("onAdd Sample", "onStart Sample"), ConfigurationFactory.calls);

		// The utility object takes its ID from the id entry it was created with.
		assertEquals("u2", context.createUtilityObject(Utility.class.getName(), Map.of("id", "u2")).getID());
		remote.shutdown();
	}

	@Test
	void theDelayPropertyLogsTheInstanceAndWaits() throws Exception {
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		StreamHandler handler = new StreamHandler(log, new SimpleFormatter());
		handler.setLevel(Level.ALL);
		// Every record from the Server logger reaches the buffer at level ALL; finally removes the
		// handler and resets the level so later tests are unaffected.
		Logger server = Logger.getLogger("Server");
		server.setLevel(Level.ALL);
		server.addHandler(handler);
		ServerContext context = createStub();
		try {
			System.setProperty("servicelib.startup.delay", "true");
			System.setProperty("servicelib.startup.delay.millis", "700");
			long start = System.currentTimeMillis();
			context.createService(props(SERVICE_TYPE, ServerObject.class), DIRS, new HashMap<>(), null);
			// With the delay on and 700 ms given, createService must take at least 700 ms.
			assertTrue(System.currentTimeMillis() - start >= 700);
			// StreamHandler buffers its output, so it is flushed before the text is read.
			handler.flush();
			assertTrue(log.toString().contains("New service instance: Sample.SampleServer in process " + ProcessUtil.getProcessID()));
			assertTrue(log.toString().contains("waiting 700 ms"));

			log.reset();
			// Only verbose stays on, so the log must show the class path but no wait.
			System.clearProperty("servicelib.startup.delay");
			System.setProperty("servicelib.startup.verbose", "true");
			context.createService(props(SERVICE_TYPE, ServerObject.class), DIRS, new HashMap<>(), null);
			handler.flush();
			assertTrue(log.toString().contains("class path " + System.getProperty("java.class.path")));
			assertFalse(log.toString().contains("waiting"));
		} finally {
			System.clearProperty("servicelib.startup.delay");
			System.clearProperty("servicelib.startup.delay.millis");
			System.clearProperty("servicelib.startup.verbose");
			server.removeHandler(handler);
			server.setLevel(null);
		}
	}
}
