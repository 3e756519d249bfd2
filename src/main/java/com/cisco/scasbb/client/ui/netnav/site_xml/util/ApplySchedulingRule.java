package com.cisco.scasbb.client.ui.netnav.site_xml.util;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * The one rule that all applies of a service configuration hold, so that they run one at a time.
 */
public class ApplySchedulingRule implements ISchedulingRule {

	private static final ApplySchedulingRule INSTANCE = new ApplySchedulingRule();

	/**
	 * Private, so every apply shares one instance and conflicts are found by identity.
	 */
	private ApplySchedulingRule() {
	}

	public static ApplySchedulingRule getInstance() {
		return INSTANCE;
	}

	public boolean contains(ISchedulingRule rule) {
		return rule == this;
	}

	/**
	 * Conflicts only with itself, so applies never wait on device rules.
	 */
	public boolean isConflicting(ISchedulingRule rule) {
		return rule == this;
	}
}
