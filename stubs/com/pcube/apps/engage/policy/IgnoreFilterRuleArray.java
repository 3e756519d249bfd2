/*
 * Stand-in for the device-management API: the ignore-filter rules of a service configuration.
 */
package com.pcube.apps.engage.policy;

import com.pcube.apps.engage.common.ItemNotFoundException;

import java.util.ArrayList;
import java.util.List;

public class IgnoreFilterRuleArray {

	private final List rules = new ArrayList();

	public void add(IgnoreFilterRule rule) {
		rules.add(rule);
	}

	public int getSize() {
		return rules.size();
	}

	public IgnoreFilterRule getAt(int index) throws ItemNotFoundException {
		if (index < 0 || index >= rules.size()) {
			throw new ItemNotFoundException("No ignore-filter rule at " + index);
		}
		return (IgnoreFilterRule) rules.get(index);
	}
}
