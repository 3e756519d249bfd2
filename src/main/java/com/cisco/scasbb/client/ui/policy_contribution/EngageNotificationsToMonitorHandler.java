package com.cisco.scasbb.client.ui.policy_contribution;

import com.pcube.apps.engage.NotificationListener;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Shows the notifications of one device as the sub-task of a job's progress monitor.
 */
public class EngageNotificationsToMonitorHandler implements NotificationListener {

	private final IProgressMonitor monitor;
	private final String ip;

	public EngageNotificationsToMonitorHandler(IProgressMonitor monitor, String ip) {
		this.monitor = monitor;
		this.ip = ip;
	}

	public void notificationReceived(String deviceIp, String message) {
		// The IP strings must match exactly, and messages of other devices are dropped.
		if (ip.equals(deviceIp)) {
			monitor.subTask(message);
		}
	}
}
