/*
 * Stand-in for the device-management API's console preferences, read from engage.ini: a line
 * rpc.port.<device address>=<port> gives a device's RPC port.
 */
package com.pcube.apps.engage.policy;

import java.util.Properties;

public class ConsolePreferences {

	private final Properties preferences;

	public ConsolePreferences(Properties preferences) {
		this.preferences = preferences;
	}

	public int getDeviceRpcPort(String ip, String defaultPort) {
		return Integer.parseInt(preferences.getProperty("rpc.port." + ip, defaultPort));
	}
}
