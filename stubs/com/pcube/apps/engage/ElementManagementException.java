/*
 * Stand-in for the device-management API: a device that could not carry out an operation.
 */
package com.pcube.apps.engage;

public class ElementManagementException extends Exception {

	public ElementManagementException(String message, Throwable cause) {
		super(message, cause);
	}
}
