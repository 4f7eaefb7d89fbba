// Stand-in for the JDK's removed java.rmi.activation.ActivationID (rmid), not the real product.
package java.rmi.activation;

import java.io.Serializable;
import java.rmi.server.UID;

/**
 * Unlike the JDK class, equals is not overridden here, so two IDs are equal only when they are the
 * same object; the JDK compares their UIDs.
 */
public class ActivationID implements Serializable {
	private static final long serialVersionUID = 1L;

	// makes each instance unique
	private final UID uid = new UID();

	public ActivationID() {
		// the UID is set above
	}
}
