/*
 * Stand-in for the device-management API: no item at that place.
 */
package com.pcube.apps.engage.common;

public class ItemNotFoundException extends Exception {

	public ItemNotFoundException(String message) {
		super(message);
	}
}
