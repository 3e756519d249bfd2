/*
 * Stand-in for the device-management API's login to a device (see StandInDevice).
 */
package com.pcube.management.api;

import com.pcube.management.framework.client.SessionObject;
import com.pcube.management.framework.rpc.RpcSessionObjectImpl;

public class LoginApi {

	private static final int DEFAULT_RPC_PORT = 14374;

	public SessionObject loginRpc(String sessionName, String ip, int port, String user,
			String password, long inactivityLimit) throws Exception {
		return new RpcSessionObjectImpl(sessionName, ip, port, 600000L, false, true, false,
				new java.util.Properties(), false, user, password, inactivityLimit);
	}

	/** logs in on the default RPC port */
	public SessionObject loginRpc(String sessionName, String ip, String user,
			String password, long inactivityLimit) throws Exception {
		return loginRpc(sessionName, ip, DEFAULT_RPC_PORT, user, password, inactivityLimit);
	}
}
