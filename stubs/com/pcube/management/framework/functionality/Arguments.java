/*
 * Stand-in for the device-management API: the named arguments of a device function.
 */
package com.pcube.management.framework.functionality;

public class Arguments {

	private final String[] keys;
	private final Object[] values;

	public Arguments(String[] keys, Object[] values) {
		this.keys = keys;
		this.values = values;
	}

	/** @return the value of the named argument, or null */
	public Object get(String key) {
		for (int i = 0; i < keys.length; i++) {
			if (keys[i].equals(key)) {
				return values[i];
			}
		}
		return null;
	}
}
