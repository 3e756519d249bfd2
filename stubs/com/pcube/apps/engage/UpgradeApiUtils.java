/*
 * Stand-in for the device-management API: keeps the DPI upgrade jar that a PQI package brought.
 */
package com.pcube.apps.engage;

import java.io.File;

public class UpgradeApiUtils {

	private static File upgradeDpiJarFile;

	public static void setUpgradeDpiJarFile(File jar) {
		upgradeDpiJarFile = jar;
	}

	public static File getUpgradeDpiJarFile() {
		return upgradeDpiJarFile;
	}
}
