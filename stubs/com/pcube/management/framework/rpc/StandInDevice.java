/*
 * Stand-in for the devices that the device-management API reaches: a device is the folder named by
 * its address under the folder that the system property sce.devices names. Its device.properties
 * gives type, platform, OS version, RPC port and user.<name>=<password> lines; fs/ is its file
 * system; state.properties and policy.properties keep what was installed and applied on it.
 */
package com.pcube.management.framework.rpc;

import com.pcube.apps.engage.ConnectionFailedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.util.Properties;

public class StandInDevice {

	private final File dir;
	private final Properties properties;

	private StandInDevice(File dir) throws IOException {
		this.dir = dir;
		this.properties = load(new File(dir, "device.properties"));
	}

	/**
	 * @return the device at the address
	 * @throws ConnectException
	 *             when no device has that address, or its management is restarting
	 */
	public static StandInDevice find(String address) throws IOException {
		File dir = new File(System.getProperty("sce.devices", "devices"), address);
		if (!new File(dir, "device.properties").isFile()) {
			throw new ConnectException("Connection refused: " + address);
		}
		StandInDevice device = new StandInDevice(dir);
		String upAt = device.state().getProperty("managementUpAt");
		if (upAt != null && System.currentTimeMillis() < Long.parseLong(upAt)) {
			throw new ConnectException("Connection refused: " + address + " is restarting");
		}
		return device;
	}

	/**
	 * @return the device at the address whose management listens on the port
	 */
	public static StandInDevice find(String address, int port) throws IOException {
		StandInDevice device = find(address);
		if (!String.valueOf(port).equals(device.get("port"))) {
			throw new ConnectException("Connection refused: " + address + ":" + port);
		}
		return device;
	}

	public String get(String key) {
		return properties.getProperty(key);
	}

	/**
	 * @throws ConnectionFailedException
	 *             of type 4 when the user is not the device's or the password is not the user's
	 */
	public void checkUser(String user, String password) throws ConnectionFailedException {
		String expected = properties.getProperty("user." + user);
		if (expected == null || !expected.equals(password)) {
			throw new ConnectionFailedException("Login failed for user " + user
					+ ": wrong user name or password", 4);
		}
	}

	/**
	 * @return the local file of a path on the device; a relative path is in the user's home folder
	 */
	public File file(String user, String path) {
		return new File(new File(dir, "fs"), path.startsWith("/") ? path : home(user) + "/" + path);
	}

	public String home(String user) {
		return "/home/" + user;
	}

	public Properties state() throws IOException {
		return load(new File(dir, "state.properties"));
	}

	public void saveState(Properties state) throws IOException {
		save(state, new File(dir, "state.properties"));
	}

	public File policyFile() {
		return new File(dir, "policy.properties");
	}

	public static Properties load(File file) throws IOException {
		Properties properties = new Properties();
		if (file.isFile()) {
			InputStream in = new FileInputStream(file);
			try {
				properties.load(in);
			} finally {
				in.close();
			}
		}
		return properties;
	}

	public static void save(Properties properties, File file) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			properties.store(out, null);
		} finally {
			out.close();
		}
	}
}
