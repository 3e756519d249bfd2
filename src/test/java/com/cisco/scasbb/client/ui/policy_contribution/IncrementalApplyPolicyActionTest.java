package com.cisco.scasbb.client.ui.policy_contribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cisco.scasbb.client.ui.netnav.site_xml.Device;
import com.cisco.scasbb.client.ui.netnav.site_xml.PasswordAction;
import com.cisco.scasbb.client.ui.netnav.site_xml.SEDevice;
import com.pcube.apps.engage.policy.IgnoreFilterRule;
import com.pcube.apps.engage.policy.IgnoreFilterRuleArray;
import com.pcube.apps.engage.policy.Policy;
import com.pcube.apps.engage.policy.PolicySettings;
import com.pcube.management.framework.rpc.StandInDevice;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IStatus;
import org.junit.Test;

public class IncrementalApplyPolicyActionTest extends HostTestCase {

	/**
	 * Each job is named by this prefix plus the quoted "address [address]"; ConsoleHost.results
	 * and ConsoleHost.subTasks are keyed by that full name.
	 */
	private static final String JOB = "Applying Zones and Flavor configuration at ";

	/**
	 * The first ignore rule is always IgnoreFilterRule(false, true); only the second rule varies
	 * between tests.
	 */
	private static Policy policy(String items, boolean ipv6Turs, IgnoreFilterRule rule)
			throws Exception {
		Properties properties = new Properties();
		properties.load(new StringReader(items));
		IgnoreFilterRuleArray rules = new IgnoreFilterRuleArray();
		rules.add(new IgnoreFilterRule(false, true));
		rules.add(rule);
		return new Policy("policy", properties, new PolicySettings(ipv6Turs, rules));
	}

	/**
	 * Answers each password prompt with "admin" and presses Keep, so later applies to these
	 * devices do not prompt.
	 */
	private static Object[] keepPasswords(String... addresses) throws Exception {
		Object[] selection = new Object[addresses.length];
		for (int i = 0; i < addresses.length; i++) {
			selection[i] = ConsoleHost.device(addresses[i]);
			answer(type("admin", "OK"));
			PasswordAction.getDevicePassword((Device) selection[i], true, "admin", "Keep");
		}
		return selection;
	}

	/**
	 * Returns only the first device's status; the other devices' results must be read from
	 * ConsoleHost.results.
	 */
	private static IStatus apply(Object[] devices, Policy policy) throws Exception {
		IncrementalApplyPolicyAction.applyZonesAndFlavorToSeDevices(devices, policy);
		ConsoleHost.waitForJobs();
		String address = ((Device) devices[0]).getAddress().getAddress();
		return (IStatus) ConsoleHost.results.get(JOB + "\"" + address + " [" + address + "]\"");
	}

	private static List tasks(String address) {
		return (List) ConsoleHost.subTasks.get(JOB + "\"" + address + " [" + address + "]\"");
	}

	@Test
	public void appliesTheDifferenceToEachDevice() throws Exception {
		device("a1", "SE", "SCE8000", "4.2.0");
		device("a2", "SE", "SCE10000", "4.2.0");
		File stored = new File(devices, "a1/policy.properties");
		Files.writeString(stored.toPath(), "package.1=Gold\npackage.2=Silver\n");
		Object[] both = keepPasswords("a1", "a2");
		Policy policy = policy("package.1=Gold\npackage.2=Bronze\n", false,
				new IgnoreFilterRule(true, true));

		assertTrue(apply(both, policy).isOK());
		assertTrue(((IStatus) ConsoleHost.results.get(JOB + "\"a2 [a2]\"")).isOK());
		assertEquals(policy.getItems(), StandInDevice.load(stored));
		assertEquals(policy.getItems(), StandInDevice.load(new File(devices, "a2/policy.properties")));
		assertTrue(tasks("a1").contains(JOB + "\"a1 [a1]\": package.2: Silver -> Bronze"));
		// Each device's job records only its own sub-tasks, so a2's change must not appear under
		// a1.
		assertFalse(tasks("a1").contains(JOB + "\"a2 [a2]\": package.1: (none) -> Gold"));
		assertTrue(tasks("a2").contains(JOB + "\"a2 [a2]\": package.1: (none) -> Gold"));

		// The pause lets a rewrite move lastModified even where file times have whole-second
		// resolution, so an unchanged time proves the file was not written again.
		long modified = stored.lastModified();
		Thread.sleep(1000);
		assertTrue(apply(both, policy).isOK());
		assertTrue(tasks("a1").contains(JOB + "\"a1 [a1]\": no changes"));
		assertEquals(modified, stored.lastModified());
	}

	@Test
	public void showsWhyNothingIsApplied() throws Exception {
		// One OK for each of the two "Cannot apply" messages.
		answer(press("OK"), press("OK"));
		ConsoleHost.run(new IncrementalApplyPolicyAction(), new Object[] { ConsoleHost.device("sce1") });
		IncrementalApplyPolicyAction.applyZonesAndFlavorToSeDevices(new Object[0], policy("", false,
				new IgnoreFilterRule(true, true)));
		ConsoleHost.waitForJobs();
		assertTrue(shown.get(0).toString().contains(
				"|Cannot apply - there is no Policy open in the Service Configuration Editor"));
		assertTrue(shown.get(1).toString().contains(
				"|Cannot apply - there are no SCE elements to apply to"));
		assertTrue(ConsoleHost.results.isEmpty());
	}

	@Test
	public void asksForThePasswordOfASingleDeviceAlone() throws Exception {
		device("k1", "SE", "SCE10000", "4.2.0");
		device("k2", "SE", "SCE10000", "4.2.0");
		// Only k1's password is kept.
		Object[] both = { keepPasswords("k1")[0], ConsoleHost.device("k2") };
		Policy policy = policy("package.1=Gold\n", false, new IgnoreFilterRule(true, true));
		assertTrue(apply(both, policy).isOK());
		// With several devices selected, k2 has no kept password and gets no result, and no prompt
		// is answered for it.
		assertEquals(1, ConsoleHost.results.size());

		// Selected alone, k2 prompts; the wrong password fails the job and is not kept.
		answer(type("nimda", "OK"));
		IStatus status = apply(new Object[] { both[1] }, policy);
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertTrue(status.getMessage().endsWith("[k2]\": Login failed for user admin: wrong user name or password"));
		assertNull(PasswordAction.getDevicePassword((Device) both[1], false, "admin", "Keep"));
		// The k1 prompt and the k2 prompt; the login failure adds no dialog.
		assertEquals(2, shown.size());
	}

	@Test
	public void logsInAsAdminWhenTheDeviceHasNoUserName() throws Exception {
		answer(type("admin", "OK"));
		// An empty user name logs in as admin.
		assertTrue(apply(new Object[] { new SEDevice("sce1", "sce1", "", "14374") }, policy(
				"package.1=Gold\n", false, new IgnoreFilterRule(true, true))).isOK());
	}

	@Test
	public void cancelsIPv6SettingsOnUnsupportedPlatforms() throws Exception {
		Object[] sce2000 = { ConsoleHost.device("sce2000") };
		// The password is not kept, so each of the three applies prompts again.
		answer(type("admin", "OK"), type("admin", "OK"), type("admin", "OK"));
		assertEquals(IStatus.CANCEL, apply(sce2000, policy("package.1=Gold\n", false,
				new IgnoreFilterRule(true, true))).getSeverity());
		// The failure text swaps two words of JOB and is followed by two spaces before the reason.
		assertTrue(Pattern.compile(Pattern.quote(JOB.replace("Zones and Flavor", "service").replace(
				"Applying", "Failed to apply") + "\"sce2000 [sce2000]\":  ") + ".* does not support ")
				.matcher(console).find());
		assertEquals(IStatus.CANCEL, apply(sce2000, policy("package.1=Gold\n", true,
				new IgnoreFilterRule(true, false))).getSeverity());
		assertTrue(console.toString().contains(
				"\":  Please uncheck the IPv6 Transaction Usage RDR(TUR) Configuration"));
		// sce2000 applies only when both the IPv6 TUR flag and the second flag of the second rule
		// are off.
		assertTrue(apply(sce2000, policy("package.1=Gold\n", false,
				new IgnoreFilterRule(true, false))).isOK());
	}

	@Test
	public void reportsValidationErrors() throws Exception {
		answer(type("admin", "OK"));
		// The empty value of package.2 fails validation.
		IStatus status = apply(new Object[] { ConsoleHost.device("sce1") }, policy(
				"package.1=Gold\npackage.2=\n", false, new IgnoreFilterRule(true, true)));
		assertEquals("Failed to apply service configuration at \"sce1 [sce1]\":  validation errors"
				+ " exist in the service configuration. Errors are specified in the Problems View",
				status.getMessage());
		// The stored value stays Silver, so nothing is written when validation fails.
		assertEquals("Silver", StandInDevice.load(new File(devices, "sce1/policy.properties"))
				.getProperty("package.2"));
	}
}
