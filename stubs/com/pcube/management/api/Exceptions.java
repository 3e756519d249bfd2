/*
 * Stand-in for the device-management API's exception helpers.
 */
package com.pcube.management.api;

public class Exceptions {

	/**
	 * @return the innermost cause of the exception, or the exception itself
	 */
	public static Throwable getRoot(Throwable e) {
		Throwable root = e;
		while (root != null && root.getCause() != null) {
			root = root.getCause();
		}
		return root;
	}
}
