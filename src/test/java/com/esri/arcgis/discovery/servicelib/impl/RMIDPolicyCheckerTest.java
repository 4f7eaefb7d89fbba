/*
 * Checks that the activation policy checker accepts only the exact server-context command and
 * refuses every variation of it. desc builds a group description with the class path, codebase and
 * policy file the server context uses, and can override one of them. Each refusal case therefore
 * changes a single thing from the accepted setup.
 */
package com.esri.arcgis.discovery.servicelib.impl;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.esri.arcgis.discovery.servicelib.ServerContextFactory;
import com.esri.arcgis.discovery.util.OSUtil;
import com.esri.arcgis.discovery.util.PathFinder;
import com.esri.arcgis.discovery.util.RMIUtil;

import java.rmi.activation.ActivationGroupDesc;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class RMIDPolicyCheckerTest {

	/**
	 * Picks the ArcSOC executable for the running platform, so the same cases hold on Windows and
	 * Linux.
	 */
	static final String EXE = OSUtil.isWindows() ? ServerContextFactory.ARCSOC_EXE_WIN : ServerContextFactory.ARCSOC_EXE_LINUX;
	static final String[] COMMAND = { EXE, "-Xmx512m", "sun.rmi.server.ActivationGroupInit" };

	static ActivationGroupDesc desc(String exe, String key, String value) {
		Properties overrides = new Properties();
		overrides.setProperty("java.class.path", ServerContextFactory.buildServerContextClasspath(true, ""));
		overrides.setProperty("java.rmi.server.codebase", ServerContextFactory.getServerImplFileURL());
		overrides.setProperty("java.security.policy", RMIUtil.getArcSOCSecurityPolicyFileURL(PathFinder.getArcGISHomeDir(), PathFinder.getEtcDir(false)));
		// A null key keeps the three expected properties; any other key replaces one of them with
		// value.
		if (key != null)
			overrides.setProperty(key, value);
		return new ActivationGroupDesc(overrides, new ActivationGroupDesc.CommandEnvironment(exe, new String[0]));
	}

	@Test
	void acceptsTheServerContextCommand() {
		// Passing means no exception is thrown; the command is the executable, one JVM option and
		// the activation group entry class.
		new RMIDPolicyChecker().checkExecCommand(desc(EXE, null, null), COMMAND);
	}

	@Test
	void refusesAnyOtherCommand() {
		RMIDPolicyChecker checker = new RMIDPolicyChecker();
		// Refused in turn: another executable, a command without the entry class, and the expected
		// executable placed after another one.
		assertThrows(SecurityException.class, () -> checker.checkExecCommand(desc(EXE, null, null), new String[] { "/usr/bin/java", COMMAND[2] }));
		assertThrows(SecurityException.class, () -> checker.checkExecCommand(desc(EXE, null, null), new String[] { EXE }));
		assertThrows(SecurityException.class, () -> checker.checkExecCommand(desc(EXE, null, null), new String[] { "/usr/bin/java", EXE, COMMAND[2] }));
		// A policy file given as a command option is refused even when the command line itself is
		// the accepted one.
		ActivationGroupDesc.CommandEnvironment policyOption = new ActivationGroupDesc.CommandEnvironment(EXE, new String[] { "-Djava.security.policy=/elsewhere" });
		assertThrows(SecurityException.class, () -> checker.checkExecCommand(new ActivationGroupDesc(new Properties(), policyOption), COMMAND));
		assertThrows(SecurityException.class, () -> checker.checkExecCommand(desc("/usr/bin/java", null, null), COMMAND));
		// Pointing any one of the three properties at another path is refused.
		for (String key : new String[] { "java.class.path", "java.rmi.server.codebase", "java.security.policy" }) {
			assertThrows(SecurityException.class, () -> checker.checkExecCommand(desc(EXE, key, "/elsewhere"), COMMAND));
		}
	}
}
