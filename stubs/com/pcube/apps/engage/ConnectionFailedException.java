/*
 * Stand-in for the device-management API: a login that failed; type 4 is a wrong user name or
 * password.
 */
package com.pcube.apps.engage;

public class ConnectionFailedException extends Exception {

	private final int errorType;

	public ConnectionFailedException(String message, int errorType) {
		super(message);
		this.errorType = errorType;
	}

	public int getErrorType() {
		return errorType;
	}
}
