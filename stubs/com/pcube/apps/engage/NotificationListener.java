/*
 * Stand-in for the device-management API: a listener of the devices' notifications.
 */
package com.pcube.apps.engage;

public interface NotificationListener {

	void notificationReceived(String deviceIp, String message);
}
