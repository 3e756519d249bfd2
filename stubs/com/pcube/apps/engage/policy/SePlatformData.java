/*
 * Stand-in for the device-management API: the platform data of an SE device (see
 * com.pcube.management.framework.rpc.StandInDevice).
 */
package com.pcube.apps.engage.policy;

import com.pcube.management.framework.client.SessionObject;
import com.pcube.management.framework.rpc.RpcSessionObjectImpl;

public class SePlatformData {

	/** the bandwidth of the device that the next apply refers to */
	private static long refferenceDeviceBw;

	private final String platformType;
	private String userName;
	private String ip;

	private SePlatformData(String platformType) {
		this.platformType = platformType;
	}

	public static SePlatformData createFromSessionObject(SessionObject session) {
		return new SePlatformData(getPlatformDataFromSessionObject(session));
	}

	/** @return the device's platform, such as SCE8000 */
	public static String getPlatformDataFromSessionObject(SessionObject session) {
		return ((RpcSessionObjectImpl) session).getDevice().get("platform");
	}

	/** @return the version of the device's OS */
	public static String getScosVersionFromSessionObject(SessionObject session) {
		return ((RpcSessionObjectImpl) session).getDevice().get("version");
	}

	public static void setRefferenceDeviceBw(SessionObject session) {
		refferenceDeviceBw = Long.parseLong(((RpcSessionObjectImpl) session).getDevice().get(
				"bandwidth"));
	}

	public String getPlatformType() {
		return platformType;
	}

	public void setUserName(String userName, String ip) {
		this.userName = userName;
		this.ip = ip;
	}
}
