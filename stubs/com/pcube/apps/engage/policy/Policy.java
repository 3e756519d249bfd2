/*
 * Stand-in for the device-management API: a service configuration (policy), its items as
 * name=value pairs, and its settings.
 */
package com.pcube.apps.engage.policy;

import java.util.Properties;

public class Policy {

	/** the number of packages that a configuration may hold */
	public static final int MAX_PACKAGES = 10000;

	/** the packages of those kept for add-ons */
	public static final int MAX_ADD_ON_PACKAGES = 98;

	private final String name;
	private final Properties items;
	private final PolicySettings policySettings;

	public Policy(String name, Properties items, PolicySettings policySettings) {
		this.name = name;
		this.items = items;
		this.policySettings = policySettings;
	}

	public Properties getItems() {
		return items;
	}

	public PolicySettings getPolicySettings() {
		return policySettings;
	}

	public String toString() {
		return name;
	}
}
