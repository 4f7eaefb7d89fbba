// Stand-in for the JDK's removed java.rmi.activation.Activatable (rmid): a plain
// UnicastRemoteObject export, not the real product.
package java.rmi.activation;

import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RemoteServer;
import java.rmi.server.UnicastRemoteObject;

public abstract class Activatable extends RemoteServer {
	private static final long serialVersionUID = 1L;

	private final ActivationID id;

	protected Activatable(ActivationID id, int port) throws RemoteException {
		this.id = id;
		UnicastRemoteObject.exportObject(this, port);
	}

	protected ActivationID getID() {
		return id;
	}

	public static void unregister(ActivationID id) throws RemoteException {
		// No activation daemon holds a registration, so there is nothing to remove.
	}

	public static boolean unexportObject(Remote obj, boolean force) throws NoSuchObjectException {
		return UnicastRemoteObject.unexportObject(obj, force);
	}
}
