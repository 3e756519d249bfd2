/*
 * Stand-in for the device-management API's RPC session: a logged-in user of a stand-in device
 * (see StandInDevice). A logged-out session refuses every call.
 */
package com.pcube.management.framework.rpc;

import com.pcube.management.common.MBeanNames;
import com.pcube.management.framework.client.SessionObject;

import java.util.Properties;

public class RpcSessionObjectImpl implements SessionObject {

	private final String ip;
	private final int port;
	private final String user;
	private final String password;
	private StandInDevice device;
	private boolean loggedIn;
	private long operationTimeout;

	/**
	 * Logs in to the device at the address and port.
	 * 
	 * @throws java.net.ConnectException
	 *             when no device listens there
	 * @throws com.pcube.apps.engage.ConnectionFailedException
	 *             of type 4 for a wrong user name or password
	 */
	public RpcSessionObjectImpl(String sessionName, String ip, int port,
			long operationTimeout, boolean secure, boolean keepAlive, boolean compress,
			Properties properties, boolean reconnect, String user, String password,
			long inactivityLimit) throws Exception {
		this.ip = ip;
		this.port = port;
		this.user = user;
		this.password = password;
		this.operationTimeout = operationTimeout;
		resetConnection();
	}

	public void resetConnection() throws Exception {
		loggedIn = false;
		device = StandInDevice.find(ip, port);
		device.checkUser(user, password);
		loggedIn = true;
	}

	public boolean isAuthenticated() {
		return loggedIn;
	}

	public void setOperationTimeout(long operationTimeout) {
		this.operationTimeout = operationTimeout;
	}

	/**
	 * @return the device of this session
	 * @throws IllegalStateException
	 *             after logout
	 */
	public StandInDevice getDevice() {
		if (!loggedIn) {
			throw new IllegalStateException("The session to " + ip + " is logged out");
		}
		return device;
	}

	public String getIp() {
		return ip;
	}

	public String getUser() {
		return user;
	}

	public Object invoke(String mbeanName, String methodName, Object[] arguments,
			String[] signature) throws Exception {
		if (MBeanNames.FUNCTIONALITY.equals(mbeanName)
				&& "PSWD_CheckPassword".equals(methodName)) {
			getDevice().checkUser("admin", (String) arguments[1]);
			return null;
		}
		throw new UnsupportedOperationException(mbeanName + "." + methodName);
	}

	public Object getAttribute(String mbeanName, String attributeName) throws Exception {
		if (MBeanNames.INSTASLL_EXECUTOR.equals(mbeanName)
				&& "lastActivatedDate".equals(attributeName)) {
			return getDevice().state().getProperty("lastActivatedDate");
		}
		throw new UnsupportedOperationException(mbeanName + "." + attributeName);
	}

	public void logout() {
		loggedIn = false;
	}
}
