/*
 * Stand-in for the device-management API's service configuration (policy) calls on a stand-in
 * device, which keeps its configuration's items in policy.properties (see
 * com.pcube.management.framework.rpc.StandInDevice).
 */
package com.pcube.apps.engage;

import com.pcube.apps.engage.common.ApplyException;
import com.pcube.apps.engage.policy.IgnoreFilterRuleArray;
import com.pcube.apps.engage.policy.Policy;
import com.pcube.apps.engage.policy.PolicySettings;
import com.pcube.management.framework.rpc.RpcSessionObjectImpl;
import com.pcube.management.framework.rpc.StandInDevice;

import java.io.IOException;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

public class PolicyAPI {

	/** the type of an ApplyException for a configuration with validation errors */
	private static final int VALIDATION_ERRORS = 10;

	/**
	 * @return the configuration stored on the device
	 */
	public static synchronized Policy synchronizedRetrievePolicy(Connection connection)
			throws ElementManagementException {
		RpcSessionObjectImpl session = (RpcSessionObjectImpl) connection.getSession();
		try {
			return new Policy("configuration of " + session.getIp(), StandInDevice.load(session
					.getDevice().policyFile()), new PolicySettings(false, new IgnoreFilterRuleArray()));
		} catch (IOException e) {
			throw new ElementManagementException("Failed to retrieve the service configuration", e);
		}
	}

	/**
	 * Stores the configuration on the device, and tells the listeners each item that differs from
	 * the retrieved configuration. The console's apply preferences change nothing on a stand-in.
	 * 
	 * @throws ApplyException
	 *             of the validation type when an item has no value
	 */
	public static void applyIncrementalPolicy(Connection connection, Policy policy,
			Policy retrievedPolicy, Properties preferences, String messagePrefix)
			throws ApplyException, ElementManagementException {
		RpcSessionObjectImpl session = (RpcSessionObjectImpl) connection.getSession();
		Properties items = policy.getItems();
		Properties current = retrievedPolicy.getItems();
		Set names = new TreeSet(items.stringPropertyNames());
		for (Iterator i = names.iterator(); i.hasNext();) {
			String name = (String) i.next();
			if (items.getProperty(name).trim().length() == 0) {
				throw new ApplyException("The item " + name + " has no value", VALIDATION_ERRORS);
			}
		}
		names.addAll(current.stringPropertyNames());
		int changes = 0;
		for (Iterator i = names.iterator(); i.hasNext();) {
			String name = (String) i.next();
			String value = items.getProperty(name);
			String old = current.getProperty(name);
			if (value != null && value.equals(old)) {
				continue;
			}
			Engage.notifyListeners(session.getIp(), messagePrefix + name + ": "
					+ (old == null ? "(none)" : old) + " -> " + (value == null ? "(none)" : value));
			changes++;
		}
		if (changes == 0) {
			Engage.notifyListeners(session.getIp(), messagePrefix + "no changes");
			return;
		}
		try {
			StandInDevice.save(items, session.getDevice().policyFile());
		} catch (IOException e) {
			throw new ElementManagementException("Failed to store the service configuration", e);
		}
	}
}
