/*
 * Stand-in for the device-management API: the names of the device's management beans.
 */
package com.pcube.management.common;

public class MBeanNames {

	public static final String FUNCTIONALITY = "Functionality";

	public static final String INSTASLL_EXECUTOR = "InstallExecutor";
}
