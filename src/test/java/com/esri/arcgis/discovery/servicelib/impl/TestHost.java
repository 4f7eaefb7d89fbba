/*
 * Gives the service tests one directory layout under the ArcGIS home, built once when the class
 * loads. It adds helpers that build a Sample configuration, start it in a LocalServerContext and
 * send SOAP text, so every test works on the same folders. Each nested server object changes one
 * step of the example's server object, and Callback turns the two service callbacks into latches a
 * test can wait on.
 */
package com.esri.arcgis.discovery.servicelib.impl;

import com.esri.arcgis.discovery.SoapRequest;
import com.esri.arcgis.discovery.SoapResponse;
import com.esri.arcgis.discovery.example.ServiceHostExample;
import com.esri.arcgis.discovery.servicelib.ServerDirectory;
import com.esri.arcgis.discovery.servicelib.Service;
import com.esri.arcgis.discovery.servicelib.ServiceCallback;
import com.esri.arcgis.discovery.servicelib.ServiceConfigProperties;
import com.esri.arcgis.discovery.util.PathFinder;
import com.esri.arcgis.server.IServerObject;
import com.esri.arcgis.system.IObjectConstruct;
import com.esri.arcgis.system.IPropertySet;
import com.esri.arcgis.system.IRequestHandler2;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * The example's home and host objects for the tests, and server objects that fail in ways the example's do not.
 */
public class TestHost {

	static final List<ServerDirectory> DIRS = layOut();

	private static List<ServerDirectory> layOut() {
		try {
			return ServiceHostExample.layOutHome(Paths.get(PathFinder.getArcGISHomeDir()));
		} catch (IOException e) {
			// A static field initializer cannot throw checked exceptions, so the IOException is
			// wrapped, and a failure makes TestHost fail to initialize for every test.
			throw new UncheckedIOException(e);
		}
	}

	static ServiceConfigProperties props(String type, Class<?> serverObject) throws Exception {
		// Uses a null folder, the service name Sample and the given type, with the server object's
		// class name as the CLSID; the extension is aliased to its own name.
		ServiceConfigProperties props = new ServiceConfigProperties(null, "Sample", type, serverObject.getName(), "example/Sample.cfg");
		props.setExtAliasTable(Map.of(ServiceHostExample.EXTENSION, ServiceHostExample.EXTENSION));
		props.setMaxStartupTime(10);
		return props;
	}

	static Service start(ServiceConfigProperties props, ServiceCallback callback) throws Exception {
		// A new LocalServerContext per call means services from different tests share no context.
		return new LocalServerContext().createService(props, DIRS, new HashMap<>(), callback);
	}

	static String soap(Service service, String extension, String text) throws Exception {
		SoapRequest request = new SoapRequest(text);
		request.setExtension(extension);
		return ((SoapResponse) service.handleRequest(request)).getResponse();
	}

	static class Callback implements ServiceCallback {
		/**
		 * Each latch opens on the first call of its callback; later calls change nothing.
		 */
		final CountDownLatch recycled = new CountDownLatch(1);
		final CountDownLatch repaired = new CountDownLatch(1);

		public void onRecycleInstance() {
			recycled.countDown();
		}

		public void onRepairStaleConnections() {
			repaired.countDown();
		}
	}

	public static class BrokenServerObject extends ServiceHostExample.ServerObject {
		public void construct(IPropertySet props) throws IOException {
			throw new IOException("broken");
		}
	}

	public static class SlowStartServerObject extends ServiceHostExample.ServerObject {
		public void construct(IPropertySet props) throws IOException {
			sleep(3000);
			super.construct(props);
		}
	}

	public static class SlowServerObject extends ServiceHostExample.ServerObject {
		public String handleStringRequest(String capabilities, String request) {
			// Only the text slow sleeps, 2500 ms, which is longer than the usage limit of 1 set in
			// ServiceRequestTest.
			if (request.equals("slow"))
				sleep(2500);
			return super.handleStringRequest(capabilities, request);
		}
	}

	public static class StaleServerObject extends ServiceHostExample.ServerObject {
		public void activate() {
			throw new IllegalStateException("stale connection");
		}
	}

	// handles SOAP and binary requests only
	public static class BareServerObject implements IServerObject, IObjectConstruct, IRequestHandler2 {
		public void construct(IPropertySet props) {
			// needs no configuration
		}

		public String handleStringRequest(String capabilities, String request) {
			return request;
		}

		public byte[] handleBinaryRequest2(String capabilities, byte[] request) {
			return request;
		}
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag, so the caller continues early with the thread still
			// marked interrupted.
			Thread.currentThread().interrupt();
		}
	}
}
