/*
 * Stand-in for the device-management API's connection to a device (see
 * com.pcube.management.framework.rpc.StandInDevice).
 */
package com.pcube.apps.engage;

import com.pcube.management.framework.client.SessionObject;
import com.pcube.management.framework.rpc.StandInDevice;

import java.net.ConnectException;

public class Connection {

	private final SessionObject session;

	public Connection(SessionObject session) {
		this.session = session;
	}

	SessionObject getSession() {
		return session;
	}

	/**
	 * Signs in to the device's EMS connector, which only SM and CM devices have.
	 * 
	 * @throws ConnectException
	 *             when no SM or CM device has that address
	 * @throws ConnectionFailedException
	 *             of type 4 for a wrong user name or password
	 */
	public void authenticate(String ip, String connectorName, String user, String password)
			throws Exception {
		StandInDevice device = StandInDevice.find(ip);
		if (!"SM".equals(device.get("type")) && !"CM".equals(device.get("type"))) {
			throw new ConnectException("Connection refused: " + ip + " has no " + connectorName);
		}
		device.checkUser(user, password);
	}
}
