/*
 * Stand-in for the device-management API's file copy to and from a stand-in device (see
 * StandInDevice).
 */
package com.pcube.apps.engage.management;

import com.pcube.management.framework.client.SessionObject;
import com.pcube.management.framework.fsmanager.FileCopier;
import com.pcube.management.framework.rpc.RpcSessionObjectImpl;

import java.io.File;

public class Utilities {

	public static void copyLocalToDeviceRMI(SessionObject session, String localFile,
			String devicePath) throws Exception {
		RpcSessionObjectImpl rpc = (RpcSessionObjectImpl) session;
		FileCopier.copy(new File(localFile), rpc.getDevice().file(rpc.getUser(), devicePath), true);
	}

	public static void copyDeviceToLocalRMI(SessionObject session, String devicePath,
			String localFile) throws Exception {
		RpcSessionObjectImpl rpc = (RpcSessionObjectImpl) session;
		FileCopier.copy(rpc.getDevice().file(rpc.getUser(), devicePath), new File(localFile), true);
	}
}
