/*
 * Stand-in for the device-management API: a rule of traffic that the device ignores.
 */
package com.pcube.apps.engage.policy;

public class IgnoreFilterRule {

	private final boolean ipv6;
	private final boolean active;

	public IgnoreFilterRule(boolean ipv6, boolean active) {
		this.ipv6 = ipv6;
		this.active = active;
	}

	public boolean isIpv6() {
		return ipv6;
	}

	public boolean isIsActive() {
		return active;
	}
}
