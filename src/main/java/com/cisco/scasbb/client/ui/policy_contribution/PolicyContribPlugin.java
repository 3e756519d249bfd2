package com.cisco.scasbb.client.ui.policy_contribution;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The activator of the policy contribution plug-in.
 */
public class PolicyContribPlugin extends AbstractUIPlugin {

	private static PolicyContribPlugin plugin;

	public PolicyContribPlugin() {
		// The host creates the activator. Before that getDefault gives null, and after it the
		// latest instance.
		plugin = this;
	}

	/**
	 * @return the plug-in that the host created
	 */
	public static PolicyContribPlugin getDefault() {
		return plugin;
	}
}
