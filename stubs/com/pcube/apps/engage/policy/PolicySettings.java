/*
 * Stand-in for the device-management API: the settings of a service configuration.
 */
package com.pcube.apps.engage.policy;

public class PolicySettings {

	private final boolean enableIPV6Turs;
	private final IgnoreFilterRuleArray ignoreFilterRules;

	public PolicySettings(boolean enableIPV6Turs, IgnoreFilterRuleArray ignoreFilterRules) {
		this.enableIPV6Turs = enableIPV6Turs;
		this.ignoreFilterRules = ignoreFilterRules;
	}

	public boolean isEnableIPV6Turs() {
		return enableIPV6Turs;
	}

	public IgnoreFilterRuleArray getIgnoreFilterRuleList() {
		return ignoreFilterRules;
	}
}
