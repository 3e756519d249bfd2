/*
 * Stand-in for the device-management API's session to a device (see StandInDevice).
 */
package com.pcube.management.framework.client;

public interface SessionObject {

	/**
	 * Calls an operation of a management bean of the device.
	 */
	Object invoke(String mbeanName, String methodName, Object[] arguments,
			String[] signature) throws Exception;

	Object getAttribute(String mbeanName, String attributeName) throws Exception;

	/** connects to the device again */
	void resetConnection() throws Exception;

	void logout();
}
