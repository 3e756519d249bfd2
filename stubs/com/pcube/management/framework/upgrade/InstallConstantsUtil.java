/*
 * Stand-in for the device-management API: the entries of an install result, "success" and one
 * "module:<name>" entry per module.
 */
package com.pcube.management.framework.upgrade;

public class InstallConstantsUtil {

	static final String MODULE_ENTRY_PREFIX = "module:";

	public static boolean isModuleEntry(String entry) {
		return entry.startsWith(MODULE_ENTRY_PREFIX);
	}

	public static String prepareModuleFromEntry(String entry) {
		return entry.substring(MODULE_ENTRY_PREFIX.length());
	}
}
