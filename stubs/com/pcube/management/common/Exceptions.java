/*
 * Stand-in for the device-management API's exception helpers.
 */
package com.pcube.management.common;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Exceptions {

	/**
	 * @return the exception and its causes, with their stack traces when withStack
	 */
	public static String getExceptionDumpString(Throwable e, boolean withStack) {
		if (withStack) {
			StringWriter out = new StringWriter();
			e.printStackTrace(new PrintWriter(out));
			return out.toString();
		}
		StringBuilder dump = new StringBuilder(e.toString());
		for (Throwable cause = e.getCause(); cause != null; cause = cause.getCause()) {
			dump.append("\nCaused by: ").append(cause);
		}
		return dump.toString();
	}
}
