/*
 * Stand-in for the device-management API's login factory.
 */
package com.pcube.management.api;

public class LoginApiFactory {

	public static LoginApi createLoginApi() {
		return new LoginApi();
	}
}
