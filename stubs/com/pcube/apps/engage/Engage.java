/*
 * Stand-in for the device-management API's entry point: the listeners of the devices'
 * notifications, and logout.
 */
package com.pcube.apps.engage;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class Engage {

	private static List listeners = new Vector();

	public static void addNotificationListener(NotificationListener listener) {
		listeners.add(listener);
	}

	public static void removeNotificationListener(NotificationListener listener) {
		listeners.remove(listener);
	}

	static void notifyListeners(String deviceIp, String message) {
		for (Iterator i = new Vector(listeners).iterator(); i.hasNext();) {
			((NotificationListener) i.next()).notificationReceived(deviceIp, message);
		}
	}

	public static void logout(Connection connection) {
		if (connection.getSession() != null) {
			connection.getSession().logout();
		}
	}
}
