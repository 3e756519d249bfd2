/*
 * Stand-in for the device-management API: a failure of a device's FTP server.
 */
package com.pcube.management.tools.ftpclient.net.ftp;

public class FTPException extends Exception {

	public FTPException(String message) {
		super(message);
	}
}
