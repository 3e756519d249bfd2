/*
 * Gives each job a rule for its device, so that the job manager runs jobs on one device one at a
 * time.
 */
package com.cisco.scasbb.client.ui.netnav.site_xml.util;

import com.cisco.scasbb.client.ui.netnav.site_xml.Device;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * Keeps jobs on the same device from running at the same time.
 */
public class DeviceSchedulingRule implements ISchedulingRule {

	private final Device device;

	public DeviceSchedulingRule(Device device) {
		this.device = device;
	}

	public boolean contains(ISchedulingRule rule) {
		return rule == this;
	}

	/**
	 * Devices are compared by their address strings, so two Device objects built for the same
	 * address still keep each other's jobs apart.
	 */
	public boolean isConflicting(ISchedulingRule rule) {
		return rule instanceof DeviceSchedulingRule
				&& ((DeviceSchedulingRule) rule).device.getAddress().getAddress()
						.equals(device.getAddress().getAddress());
	}
}
