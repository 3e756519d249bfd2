/*
 * Stand-in for the device-management API: the failure of a device operation.
 */
package com.pcube.management.common;

public class WrapperException extends Exception {

	public WrapperException(String message) {
		super(message);
	}
}
