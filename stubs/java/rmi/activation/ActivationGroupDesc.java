// Stand-in for the JDK's removed java.rmi.activation.ActivationGroupDesc (rmid), not the real product.
package java.rmi.activation;

import java.io.Serializable;
import java.util.Properties;

public class ActivationGroupDesc implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Properties overrides;
	private final CommandEnvironment cmd;

	public ActivationGroupDesc(Properties overrides, CommandEnvironment cmd) {
		this.overrides = overrides;
		this.cmd = cmd;
	}

	/**
	 * Hands back the stored Properties object itself, unlike the JDK class, which returns a clone,
	 * so caller edits reach this descriptor.
	 */
	public Properties getPropertyOverrides() {
		return overrides;
	}

	public CommandEnvironment getCommandEnvironment() {
		return cmd;
	}

	public static class CommandEnvironment implements Serializable {
		private static final long serialVersionUID = 1L;

		private final String cmdpath;
		private final String[] argv;

		public CommandEnvironment(String cmdpath, String[] argv) {
			this.cmdpath = cmdpath;
			this.argv = argv == null ? new String[0] : argv.clone();
		}

		public String getCommandPath() {
			return cmdpath;
		}

		// a copy, so callers cannot change ours
		public String[] getCommandOptions() {
			return argv.clone();
		}
	}
}
