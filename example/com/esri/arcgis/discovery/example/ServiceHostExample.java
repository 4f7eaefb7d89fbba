/*
 * Acts out the ArcGIS Server side of a service run inside one JVM. main prepares a home folder
 * with server directories, WSDL templates and an extension description, and loads the service's
 * configuration. It then drives a local context, or the stub of a remote one, through service
 * creation, requests, configuration-factory calls, a utility object and shutdown. Handler supplies
 * the answers for every request kind; ServerObject and Extension extend it, and ServerObject
 * builds Extension instances on demand. ServerObject.running and ConfigurationFactory.calls are
 * static, so run reads them directly to show what the context did with these classes.
 */
package com.esri.arcgis.discovery.example;

import com.esri.arcgis.discovery.BinaryRequest;
import com.esri.arcgis.discovery.BinaryResponse;
import com.esri.arcgis.discovery.HttpMethod;
import com.esri.arcgis.discovery.Request;
import com.esri.arcgis.discovery.Response;
import com.esri.arcgis.discovery.RestRequest;
import com.esri.arcgis.discovery.RestResponse;
import com.esri.arcgis.discovery.SchemaRequest;
import com.esri.arcgis.discovery.SchemaResponse;
import com.esri.arcgis.discovery.SoapRequest;
import com.esri.arcgis.discovery.SoapResponse;
import com.esri.arcgis.discovery.WebRequest;
import com.esri.arcgis.discovery.WebResponse;
import com.esri.arcgis.discovery.WsdlRequest;
import com.esri.arcgis.discovery.WsdlResponse;
import com.esri.arcgis.discovery.servicelib.ConfigFactory;
import com.esri.arcgis.discovery.servicelib.ServerContext;
import com.esri.arcgis.discovery.servicelib.ServerContextFactory;
import com.esri.arcgis.discovery.servicelib.ServerDirectory;
import com.esri.arcgis.discovery.servicelib.ServerDirectoryType;
import com.esri.arcgis.discovery.servicelib.Service;
import com.esri.arcgis.discovery.servicelib.ServiceConfigProperties;
import com.esri.arcgis.discovery.servicelib.UtilityObject;
import com.esri.arcgis.discovery.servicelib.impl.LocalServerContext;
import com.esri.arcgis.discovery.servicelib.impl.PropertySetConverter;
import com.esri.arcgis.discovery.servicelib.impl.RMIDPolicyChecker;
import com.esri.arcgis.discovery.servicelib.impl.RemoteServerContext;
import com.esri.arcgis.discovery.util.OSUtil;
import com.esri.arcgis.discovery.util.PathFinder;
import com.esri.arcgis.discovery.util.ProcessUtil;
import com.esri.arcgis.discovery.util.RMIUtil;
import com.esri.arcgis.interop.AutomationException;
import com.esri.arcgis.server.IConfigurationFactory;
import com.esri.arcgis.server.IServerObject;
import com.esri.arcgis.server.IServerObjectExtension;
import com.esri.arcgis.server.IServerObjectExtensionManager;
import com.esri.arcgis.system.IObjectActivate;
import com.esri.arcgis.system.IObjectConstruct;
import com.esri.arcgis.system.IPropertySet;
import com.esri.arcgis.system.IRESTRequestHandler;
import com.esri.arcgis.system.IRequestHandler2;
import com.esri.arcgis.system.IWebRequestHandler;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.activation.ActivationGroupDesc;
import java.rmi.activation.ActivationID;
import java.rmi.server.RemoteObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The host's part in a run, as ArcGIS Server plays it: lays out an ArcGIS home, supplies the
 * service's objects and drives a server context.
 * Usage: ServiceHostExample configFile requestText [remote]
 */
public class ServiceHostExample {

	public static final String SERVICE_TYPE = "SampleServer";
	public static final String EXTENSION = "SampleExtension";
	// the prefix by which a server object reports startup errors
	public static final String STARTUP_ERROR = "StartupError:";

	/**
	 * Needs at least two arguments, the config file and the request text. A third argument equal
	 * to "remote" selects the remote context; anything else, or no third argument, selects the
	 * local one. The home is laid out before any context is created.
	 */
	public static void main(String[] args) throws Exception {
		Path home = Paths.get(System.getProperty(PathFinder.HOME_PROPERTY, "target/example-home")).toAbsolutePath();
		// The home comes from the PathFinder home property, or target/example-home when that is
		// unset. It is written back as an absolute path so every later lookup of the property gets
		// the same folder.
		System.setProperty(PathFinder.HOME_PROPERTY, home.toString());
		List<ServerDirectory> dirs = layOutHome(home);

		ServiceConfigProperties props = loadService(args[0]);
		boolean remote = args.length > 2 && args[2].equals("remote");
		ServerContext context = remote ? startRemoteContext() : new LocalServerContext();
		run(context, props, dirs, args[1]);
		// A remote context is terminated and the pid file is checked again, since creating the
		// context printed whether the file existed; a local context is only released.
		if (remote) {
			context.terminate();
			System.out.println("pid file removed: " + !pidFile().exists() + "; the process exits");
		} else {
			context.release();
		}
	}

	// the server directories, a WSDL template for the type and the extension, the extension's type description
	public static List<ServerDirectory> layOutHome(Path home) throws IOException {
		// Each of the two directory kinds gets a folder named from its lower-cased enum name. For
		// example, OUTPUT gives directories/arcgisoutput with the virtual path
		// /rest/directories/arcgisoutput and the name OUTPUT. createDirectories leaves folders
		// that already exist as they are.
		List<ServerDirectory> dirs = new ArrayList<>();
		for (ServerDirectoryType type : new ServerDirectoryType[] { ServerDirectoryType.OUTPUT, ServerDirectoryType.JOBREGISTRY }) {
			Path dir = Files.createDirectories(home.resolve("directories").resolve("arcgis" + type.name().toLowerCase()));
			dirs.add(new ServerDirectory(dir.toString(), "/rest/directories/arcgis" + type.name().toLowerCase(), type.name(), type));
		}
		Path schemas = Files.createDirectories(Paths.get(PathFinder.getXmlSchemaDir()));
		for (String name : new String[] { SERVICE_TYPE, EXTENSION }) {
			// Files.writeString replaces any earlier file. The #NAME# and #URL# tokens are written
			// as they stand; only the template attribute differs between the two files.
			Files.writeString(schemas.resolve(name + ".wsdl"), "<definitions name=\"#NAME#\" template=\"" + name + "\"><service><port location=\"#URL#\"/></service></definitions>");
		}
		// The sample extension is described with SupportsInterceptor set to false.
		writeExtensionType(EXTENSION, SERVICE_TYPE, false);
		return dirs;
	}

	public static void writeExtensionType(String name, String serviceType, boolean interceptor) throws IOException {
		Path folder = Files.createDirectories(Paths.get(PathFinder.getUsrExtnDir(true)));
		// The file name joins service type and extension name, so the call from layOutHome writes
		// SampleServer.SampleExtension.xml. The values go into the XML as given.
		Files.writeString(folder.resolve(serviceType + "." + name + ".xml"), "<ExtensionType><Name>" + name
				+ "</Name><ParentServiceType>" + serviceType + "</ParentServiceType><DisplayName>" + name
				+ "</DisplayName><Info><SupportsInterceptor>" + interceptor + "</SupportsInterceptor></Info></ExtensionType>");
	}

	// the host names the service and its server object, gives each enabled extension an alias and a startup time
	public static ServiceConfigProperties loadService(String configFile) throws Exception {
		// The first constructor argument is left null, and ServerObject is named as the class the
		// context should build for this service.
		ServiceConfigProperties props = new ServiceConfigProperties(null, "Sample", SERVICE_TYPE, ServerObject.class.getName(), configFile);
		Map<String, String> aliases = new HashMap<>();
		// Each extension gets itself as its alias. ServerObject.findExtensionByTypeName later
		// matches type names against these keys and reads the extension's settings from the
		// property named by the value.
		for (String extension : props.getAllExtensionNames()) {
			aliases.put(extension, extension);
		}
		props.setExtAliasTable(aliases);
		props.setMaxStartupTime(60);
		return props;
	}

	// held as the activation daemon holds it: RMI keeps an exported object only weakly
	private static RemoteServerContext remoteContext;

	// the activation daemon's part: check the command, then create the context and take its stub
	private static ServerContext startRemoteContext() throws Exception {
		// The executable path depends on the OS. The overrides hold the class path, the codebase
		// and the security policy; the class path holds framework jars only, because user
		// extensions are off and the service name is empty.
		String exe = OSUtil.isWindows() ? ServerContextFactory.ARCSOC_EXE_WIN : ServerContextFactory.ARCSOC_EXE_LINUX;
		Properties overrides = new Properties();
		overrides.setProperty("java.class.path", ServerContextFactory.buildServerContextClasspath(false, ""));
		overrides.setProperty("java.rmi.server.codebase", ServerContextFactory.getServerImplFileURL());
		overrides.setProperty("java.security.policy", RMIUtil.getArcSOCSecurityPolicyFileURL(PathFinder.getArcGISHomeDir(), PathFinder.getEtcDir(false)));
		List<String> command = new ArrayList<>(List.of(exe));
		// Properties is a hash table, so the -D flags follow its iteration order rather than the
		// order they were set in. The command ends with the activation group's init class.
		overrides.forEach((key, value) -> command.add("-D" + key + "=" + value));
		command.add("sun.rmi.server.ActivationGroupInit");
		new RMIDPolicyChecker().checkExecCommand(new ActivationGroupDesc(overrides, new ActivationGroupDesc.CommandEnvironment(exe, new String[0])),
				command.toArray(new String[0]));

		// The pid check right after construction shows whether creating the context wrote a pid
		// file for this process; main checks again after terminate.
		remoteContext = new RemoteServerContext(new ActivationID(), null);
		System.out.println("pid file written: " + pidFile().exists());
		// The caller gets the stub, not the object, so every context call in run goes through RMI.
		// toStub throws NoSuchObjectException unless the object has been exported.
		return (ServerContext) RemoteObject.toStub(remoteContext);
	}

	private static File pidFile() {
		// The file is named after this process's id plus .pid, inside the pids folder.
		return new File(PathFinder.getPidsDir(false), ProcessUtil.getProcessID() + ".pid");
	}

	private static void run(ServerContext context, ServiceConfigProperties props, List<ServerDirectory> dirs, String text) throws Exception {
		// The context is initialised and named before anything is created in it; the answer from
		// reserveCapacity is printed as is.
		context.init(2);
		context.setContextID("example-context");
		System.out.println("capacity reserved: " + context.reserveCapacity());

		// Creating the service makes the ServerObject through construct. A missing Greeting makes
		// construct throw with the StartupError: prefix after it has already counted itself
		// running, so the printed count includes that object.
		Service service = context.createService(props, dirs, new HashMap<>(), null);
		System.out.println("service " + service.getID() + " started, startup errors: " + service.getStartupErrors());
		System.out.println("server objects running: " + ServerObject.running.get());
		// Each pass builds fresh requests from requests(text), so the extension set on one pass
		// never carries into the other. null targets the server object and EXTENSION the
		// extension, with six requests each.
		for (String extension : new String[] { null, EXTENSION }) {
			for (Request request : requests(text)) {
				request.setExtension(extension);
				Response response = service.handleRequest(request);
				System.out.println((extension == null ? "server object" : extension) + " " + describe(response));
			}
		}

		// The calls follow a service's lifecycle: add, then start with test in between, then stop,
		// rename and remove. ConfigurationFactory records each one in its static list, which is
		// printed at the end.
		ConfigFactory factory = context.createConfigFactory(null, "Sample", SERVICE_TYPE, ConfigurationFactory.class.getName(), dirs, new HashMap<>());
		System.out.println("onAdd: " + factory.onAdd(Map.of("ServiceName", "Sample", "request", text)));
		factory.beforeStart(props);
		factory.onStart(props);
		factory.test();
		factory.beforeStop(props);
		factory.onStop(props);
		System.out.println("onRename: " + factory.onRename(Map.of("ServiceName", "Sample", "newName", "Renamed")));
		factory.onRemove(props);
		System.out.println("configuration factory calls: " + ConfigurationFactory.calls);

		// Utility.init replaces its random id with the id given here, so the printed id is
		// utility- followed by the request text.
		UtilityObject utility = context.createUtilityObject(Utility.class.getName(), Map.of("id", "utility-" + text));
		System.out.println("utility object: " + utility.getID());

		// The count printed after shutdown shows whether ServerObject.close was reached.
		service.shutdown();
		System.out.println("server objects running after shutdown: " + ServerObject.running.get());
	}

	public static List<Request> requests(String text) {
		// Builds one request of each of the six kinds from the same text. The binary one encodes
		// with the platform charset, the same charset describe uses to turn bytes back into text.
		return List.of(new SoapRequest(text), new BinaryRequest(text.getBytes()),
				new RestRequest("layers", "query", text, "json", "{}"),
				new WebRequest(HttpMethod.GET, "/web/" + text, "q=" + text, text), new SchemaRequest(),
				new WsdlRequest("http://localhost/arcgis/services/Sample/" + SERVICE_TYPE));
	}

	public static String describe(Response response) {
		// The checks run in this order. A response that is none of the first five, including null,
		// reaches the final cast: null then fails with NullPointerException and any other type
		// with ClassCastException.
		if (response instanceof SoapResponse)
			return "SOAP: " + ((SoapResponse) response).getResponse();
		if (response instanceof BinaryResponse)
			return "binary: " + new String(((BinaryResponse) response).getResponse());
		if (response instanceof RestResponse)
			return "REST (" + ((RestResponse) response).getContentType() + "): " + new String(((RestResponse) response).getResponse());
		if (response instanceof WebResponse)
			return "web (" + ((WebResponse) response).getContentType() + ", " + ((WebResponse) response).getDataType() + "): "
					+ new String(((WebResponse) response).getResponse());
		if (response instanceof SchemaResponse)
			return "schema: " + ((SchemaResponse) response).getResponse();
		return "WSDL: " + ((WsdlResponse) response).getResponse();
	}

	/**
	 * Answers every kind of request with its greeting, its capabilities and the request upper-cased.
	 */
	public static class Handler implements IRequestHandler2, IRESTRequestHandler, IWebRequestHandler {
		/**
		 * name and greeting are set by the subclasses; Handler itself never assigns them.
		 */
		protected String name;
		protected String greeting;

		protected String answer(String kind, String capabilities, String input) {
			// For example, name Sample, kind soap, capabilities Query, greeting Hello and input
			// abc give "Sample soap [Query]: Hello ABC". Null capabilities print as null, and a
			// null input fails in toUpperCase.
			return name + " " + kind + " [" + capabilities + "]: " + greeting + " " + input.toUpperCase();
		}

		public String handleStringRequest(String capabilities, String request) {
			return answer("soap", capabilities, request);
		}

		public byte[] handleBinaryRequest2(String capabilities, byte[] request) {
			return answer("binary", capabilities, new String(request)).getBytes();
		}

		public byte[] handleRESTRequest(String capabilities, String resourceName, String operationName, String operationInput,
				String outputFormat, String requestProperties, String[] responseProperties) {
			// responseProperties needs at least one slot; the content type is set to text/plain
			// before the body is built.
			responseProperties[0] = "text/plain";
			return answer("rest " + resourceName + "/" + operationName, capabilities, operationInput).getBytes();
		}

		public String getSchema() {
			// For name Sample and greeting Hello this gives {"name":"Sample","greeting":"Hello"};
			// both values are inserted as given.
			return "{\"name\":\"" + name + "\",\"greeting\":\"" + greeting + "\"}";
		}

		public byte[] handleStringWebRequest(int httpMethod, String requestURL, String queryString, String capabilities,
				String requestData, String[] responseContentType, int[] responseDataType) {
			// Both out-parameter arrays need at least one slot. The data type is set to 0, and
			// httpMethod appears in the answer as the number received.
			responseContentType[0] = "text/plain";
			responseDataType[0] = 0;
			return answer("web " + httpMethod + " " + requestURL + "?" + queryString, capabilities, requestData).getBytes();
		}
	}

	/**
	 * The service's server object; it greets with its Greeting property and makes its extensions.
	 */
	public static class ServerObject extends Handler implements IServerObject, IObjectConstruct, IObjectActivate,
			IServerObjectExtensionManager, AutoCloseable {
		/**
		 * Shared by every instance: construct adds one and close takes one away, and run prints it
		 * to count live server objects.
		 */
		public static final AtomicInteger running = new AtomicInteger();
		private IPropertySet props;
		private final Map<String, Extension> extensions = new HashMap<>();

		public void construct(IPropertySet props) throws IOException {
			this.props = props;
			// The service's settings sit in a nested property set stored under this class's name.
			// If that set is absent, config is null and the next line fails.
			IPropertySet config = (IPropertySet) props.getProperty(getClass().getName());
			name = (String) config.getProperty("ServiceName");
			greeting = (String) config.getProperty("Greeting");
			// The count rises before the Greeting check, so an object that throws a startup error
			// is still counted.
			running.incrementAndGet();
			if (greeting == null) {
				// Greeting is set to Hello before the throw, so the object greets with Hello from
				// then on.
				greeting = "Hello";
				throw new AutomationException(0x80004005, STARTUP_ERROR + "no Greeting is set, " + name + " greets with Hello");
			}
		}

		public void activate() {
			System.out.println(name + " activated");
		}

		public void deactivate() {
			System.out.println(name + " deactivated");
		}

		// an extension is there when the alias table names it
		public IServerObjectExtension findExtensionByTypeName(String typeName) throws IOException {
			// Type names match alias keys ignoring case, and the cache is keyed by the alias key
			// as written, so SampleExtension and sampleextension share one Extension. With no
			// match the method returns null. The extension's settings are the property named by
			// the alias value; when that is null, Extension greets with Hi.
			Map<String, String> aliases = PropertySetConverter.toMap((IPropertySet) props.getProperty("ExtensionAliasTable"));
			for (Map.Entry<String, String> alias : aliases.entrySet()) {
				// If two alias keys differ only in case, the HashMap's iteration order decides
				// which one is used.
				if (alias.getKey().equalsIgnoreCase(typeName))
					return extensions.computeIfAbsent(alias.getKey(), key -> new Extension(key, (IPropertySet) getProperty(alias.getValue())));
			}
			return null;
		}

		/**
		 * Turns IOException into an unchecked exception because it is called inside the
		 * computeIfAbsent lambda, which cannot throw checked exceptions.
		 */
		private Object getProperty(String name) {
			try {
				return props.getProperty(name);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		public void close() {
			// Pairs with the increment in construct, so a constructed and closed object leaves the
			// count where it started.
			running.decrementAndGet();
			System.out.println(name + " shut down");
		}
	}

	public static class Extension extends Handler implements IServerObjectExtension {
		public Extension(String name, IPropertySet props) {
			this.name = name;
			try {
				// A null property set gives the greeting Hi. The IOException is rethrown unchecked
				// because this constructor runs inside the computeIfAbsent lambda in
				// findExtensionByTypeName.
				this.greeting = props == null ? "Hi" : (String) props.getProperty("Greeting");
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * The service type's configuration factory: it notes each call with the service it is about.
	 */
	public static class ConfigurationFactory implements IServerObject, IConfigurationFactory {
		/**
		 * Static, so every instance adds to the one list that run prints at the end.
		 */
		public static final List<String> calls = new ArrayList<>();

		private IPropertySet note(String call, IPropertySet props) throws IOException {
			// The top-level set is read first. If it holds a nested set under ServerObject's class
			// name, that nested set is used instead, so ServiceName is read from either shape.
			Map<String, String> values = PropertySetConverter.toMap(props);
			Object config = props.getProperty(ServerObject.class.getName());
			if (config != null)
				values = PropertySetConverter.toMap((IPropertySet) config);
			calls.add(call + " " + values.get("ServiceName"));
			Map<String, String> answer = new HashMap<>();
			// For example, onAdd with ServiceName=Sample and request=abc records "onAdd Sample"
			// and answers ServiceName=SAMPLE, request=ABC, call=onAdd. A null value would fail in
			// toUpperCase. The call key is put after the copy, so it replaces any value already
			// named call.
			values.forEach((key, value) -> answer.put(key, value.toUpperCase()));
			answer.put("call", call);
			return PropertySetConverter.toPropertySet(answer);
		}

		public IPropertySet onAdd(IPropertySet context) throws IOException {
			return note("onAdd", context);
		}

		public IPropertySet onRename(IPropertySet context) throws IOException {
			return note("onRename", context);
		}

		public void onRemove(IPropertySet config) throws IOException {
			note("onRemove", config);
		}

		public void beforeStart(IPropertySet config) throws IOException {
			note("beforeStart", config);
		}

		public void onStart(IPropertySet config) throws IOException {
			note("onStart", config);
		}

		public void beforeStop(IPropertySet config) throws IOException {
			note("beforeStop", config);
		}

		public void onStop(IPropertySet config) throws IOException {
			note("onStop", config);
		}

		public void test() {
			// Records only its own name, with no service name, since it receives no properties.
			calls.add("test");
		}
	}

	public static class Utility implements UtilityObject, Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Every instance starts with a random id; init keeps that id when the map has no id key.
		 */
		private String id = UUID.randomUUID().toString();

		public void init(Map<String, String> properties) {
			id = properties.getOrDefault("id", id);
		}

		public String getID() {
			return id;
		}

		public void shutdown() {
			System.out.println("utility object " + id + " shut down");
		}
	}
}
