/*
 * Stand-in for the device-management API: hands function calls to a device's session.
 */
package com.pcube.management.api.common;

import com.pcube.management.framework.client.SessionObject;

public class ProxyHandlerApiDispatcher {

	private final SessionObject session;

	public ProxyHandlerApiDispatcher(SessionObject session) {
		this.session = session;
	}

	public SessionObject getSession() {
		return session;
	}
}
