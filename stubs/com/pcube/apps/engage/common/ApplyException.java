/*
 * Stand-in for the device-management API: an apply that failed; type 10 is a service
 * configuration with validation errors.
 */
package com.pcube.apps.engage.common;

public class ApplyException extends Exception {

	private final int applyExceptionType;

	public ApplyException(String message) {
		this(message, 0);
	}

	public ApplyException(String message, int applyExceptionType) {
		super(message);
		this.applyExceptionType = applyExceptionType;
	}

	public int getApplyExceptionType() {
		return applyExceptionType;
	}
}
