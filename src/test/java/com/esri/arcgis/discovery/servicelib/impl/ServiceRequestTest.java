/*
 * Starts services in this JVM and sends them each request kind the example builds, checking the
 * answers. It also covers errors for missing extensions and handlers, an interceptor extension,
 * the usage timeout, and the recycle and repair callbacks. answers is reused by
 * RemoteServerContextTest to compare a local service with a remote one.
 */
package com.esri.arcgis.discovery.servicelib.impl;

import static com.esri.arcgis.discovery.example.ServiceHostExample.EXTENSION;
import static com.esri.arcgis.discovery.example.ServiceHostExample.SERVICE_TYPE;
import static com.esri.arcgis.discovery.example.ServiceHostExample.describe;
import static com.esri.arcgis.discovery.servicelib.impl.TestHost.props;
import static com.esri.arcgis.discovery.servicelib.impl.TestHost.soap;
import static com.esri.arcgis.discovery.servicelib.impl.TestHost.start;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.arcgis.discovery.Request;
import com.esri.arcgis.discovery.Response;
import com.esri.arcgis.discovery.RestRequest;
import com.esri.arcgis.discovery.SoapRequest;
import com.esri.arcgis.discovery.example.ServiceHostExample;
import com.esri.arcgis.discovery.example.ServiceHostExample.ServerObject;
import com.esri.arcgis.discovery.servicelib.AGSUsageTimeoutException;
import com.esri.arcgis.discovery.servicelib.Service;
import com.esri.arcgis.discovery.servicelib.ServiceConfigProperties;
import com.esri.arcgis.discovery.util.PathFinder;

import java.io.File;
import java.io.InvalidClassException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.SerializationUtils;
import org.junit.jupiter.api.Test;

class ServiceRequestTest {

	/**
	 * Expected WSDL answer; %s is replaced by the service type or extension name.
	 */
	static final String WSDL = "WSDL: <definitions name=\"Sample\" template=\"%s\"><service><port location=\"http://localhost/arcgis/services/Sample/SampleServer\"/></service></definitions>";

	/**
	 * Sends every request built for "abc" to the given extension, where null means the server
	 * object itself, and returns the described responses in request order.
	 */
	static List<String> answers(Service service, String extension) throws Exception {
		List<String> answers = new ArrayList<>();
		for (Request request : ServiceHostExample.requests("abc")) {
			request.setExtension(extension);
			answers.add(describe(service.handleRequest(request)));
		}
		return answers;
	}

	@Test
	void eachKindReachesTheServerObjectAndTheExtensionWithTheirCapabilities() throws Exception {
		Service service = start(props(SERVICE_TYPE, ServerObject.class), null);
		// Each answer names the handler, the request kind and the capabilities, Map and Query for
		// the server object, and greets in upper case.
		assertEquals(List.of("SOAP: Sample soap [Map,Query]: Hello ABC", "binary: Sample binary [Map,Query]: Hello ABC",
				"REST (text/plain): Sample rest layers/query [Map,Query]: Hello ABC",
				"web (text/plain, esriWRDTPayload): Sample web 1 /web/abc?q=abc [Map,Query]: Hello ABC",
				"schema: {\"name\":\"Sample\",\"greeting\":\"Hello\"}", String.format(WSDL, SERVICE_TYPE)), answers(service, null));
		// Through the extension, the name, greeting and capability Read change while the request
		// kinds stay the same.
		assertEquals(List.of("SOAP: SampleExtension soap [Read]: Hi ABC", "binary: SampleExtension binary [Read]: Hi ABC",
				"REST (text/plain): SampleExtension rest layers/query [Read]: Hi ABC",
				"web (text/plain, esriWRDTPayload): SampleExtension web 1 /web/abc?q=abc [Read]: Hi ABC",
				"schema: {\"name\":\"SampleExtension\",\"greeting\":\"Hi\"}", String.format(WSDL, EXTENSION)), answers(service, EXTENSION));

		// A serialized request is also accepted as bytes, and the response comes back serialized.
		byte[] answer = service.handleRequest(SerializationUtils.serialize(new SoapRequest("abc")));
		assertEquals("SOAP: Sample soap [Map,Query]: Hello ABC", describe((Response) SerializationUtils.deserialize(answer)));
		// Bytes holding another serialized class, a File here, are refused with
		// InvalidClassException.
		assertThrows(InvalidClassException.class, () -> service.handleRequest(SerializationUtils.serialize(new File("abc"))));
	}

	@Test
	void missingExtensionsAndHandlersComeBackAsErrors() throws Exception {
		Service service = start(props(SERVICE_TYPE, ServerObject.class), null);
		Exception e = assertThrows(Exception.class, () -> soap(service, "NoSuchExtension", "abc"));
		// The message is expected to show the extension name lower-cased.
		assertTrue(e.getMessage().contains("Extension nosuchextension was not found."));

		Service bare = start(props(SERVICE_TYPE, TestHost.BareServerObject.class), null);
		// A server object with only string and binary handlers echoes SOAP text, but a REST
		// request fails with a message naming the missing interface.
		assertEquals("abc", soap(bare, null, "abc"));
		e = assertThrows(Exception.class, () -> bare.handleRequest(new RestRequest("layers", "query", "abc", "json", "{}")));
		assertTrue(e.getMessage().contains("The object does not implement IRESTRequestHandler."));
	}

	@Test
	void anInterceptorTakesEveryRequest() throws Exception {
		// After the extension type is written for InterceptedServer with the flag set, a SOAP
		// request without an extension is expected to get the extension's greeting with the server
		// object's capabilities.
		ServiceHostExample.writeExtensionType(EXTENSION, "InterceptedServer", true);
		Service service = start(props("InterceptedServer", ServerObject.class), null);
		assertEquals("SampleExtension soap [Map,Query]: Hi ABC", soap(service, null, "abc"));
	}

	@Test
	void aRequestPastMaxUsageTimeFailsAndTheNextRestartsTheInstance() throws Exception {
		ServiceConfigProperties props = props(SERVICE_TYPE, TestHost.SlowServerObject.class);
		// With a usage limit of 1, the 2500 ms slow request fails; after another 2500 ms the next
		// request must succeed.
		props.setMaxUsageTime(1);
		Service service = start(props, null);
		assertThrows(AGSUsageTimeoutException.class, () -> soap(service, null, "slow"));
		TestHost.sleep(2500);
		assertEquals("Sample soap [Map,Query]: Hello FAST", soap(service, null, "fast"));
	}

	@Test
	void anInstanceMarkedForRecyclingCallsBack() throws Exception {
		TestHost.Callback callback = new TestHost.Callback();
		Service service = start(props(SERVICE_TYPE, ServerObject.class), callback);
		// A .recycle file named after the service ID, under the runtime folder for
		// Sample.SampleServer, is expected to make the next request call onRecycleInstance within
		// 10 seconds.
		File marker = new File(new File(PathFinder.getRuntimeDir(true), "Sample.SampleServer"), service.getID() + ".recycle");
		marker.getParentFile().mkdirs();
		assertTrue(marker.createNewFile());
		soap(service, null, "abc");
		assertTrue(callback.recycled.await(10, SECONDS));
	}

	@Test
	void aStaleServerObjectAsksForRepair() throws Exception {
		TestHost.Callback callback = new TestHost.Callback();
		ServiceConfigProperties props = props(SERVICE_TYPE, TestHost.StaleServerObject.class);
		// With a keep-alive interval of 1, the throwing activate is expected to trigger
		// onRepairStaleConnections within 15 seconds.
		props.setKeepAliveInterval(1);
		start(props, callback);
		assertTrue(callback.repaired.await(15, SECONDS));
	}
}
