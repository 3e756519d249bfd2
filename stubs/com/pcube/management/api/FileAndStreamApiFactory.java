/*
 * Stand-in for the device-management API's file transfer factory.
 */
package com.pcube.management.api;

import com.pcube.management.framework.client.SessionObject;
import com.pcube.management.framework.rpc.RpcSessionObjectImpl;

public class FileAndStreamApiFactory {

	public static FileAndStreamOperationsApi createApi(SessionObject session) {
		return new FileAndStreamOperationsApi((RpcSessionObjectImpl) session);
	}
}
