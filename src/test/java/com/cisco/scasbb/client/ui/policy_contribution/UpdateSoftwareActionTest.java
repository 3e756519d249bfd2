/*
 * Checks the software update action, which takes one PQI package from its wizard and then updates
 * each selected SE device separately. Each device is logged in to, its platform and OS version are
 * checked against the package, modules are installed and registered, and the action waits for
 * management to come back. update builds the selection from addresses and waits for the background
 * jobs. result then looks up each device's IStatus in ConsoleHost.results by job name. One
 * device's failure leaves the others' results intact, and a cancelled login leaves no result at
 * all.
 */
package com.cisco.scasbb.client.ui.policy_contribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cisco.scasbb.client.ui.netnav.site_xml.SEDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site;
import com.pcube.apps.engage.UpgradeApiUtils;
import com.pcube.management.framework.rpc.StandInDevice;

import java.io.File;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.Action;
import org.junit.Test;

public class UpdateSoftwareActionTest extends HostTestCase {

	private static IStatus result(String address) {
		// Keys are job names that quote the address twice; for sce1 the key is Updating software
		// at "sce1 [sce1]". The lookup yields null when no job reported for that device.
		return (IStatus) ConsoleHost.results.get("Updating software at \"" + address + " ["
				+ address + "]\"");
	}

	private static void update(String... addresses) throws Exception {
		Object[] selection = new Object[addresses.length];
		for (int i = 0; i < selection.length; i++) {
			selection[i] = ConsoleHost.device(addresses[i]);
		}
		ConsoleHost.run(new UpdateSoftwareAction(), selection);
		// Waits for the jobs to end, so that results and device state are final before the
		// asserts.
		ConsoleHost.waitForJobs();
	}

	@Test
	public void installsThePackageOnEachDevice() throws Exception {
		// The wizard is finished with an SCE8000 4.2.0 package holding engine and rules, followed
		// by one password answer per device.
		answer(finish(pqi("SCE8000", "4.2.0", "engine,rules", true)), type("admin", "OK"),
				type("admin", "OK"));
		// Start time for the at-least-30-second check below.
		long start = System.currentTimeMillis();
		update("sce1", "sce2");

		for (String address : new String[] { "sce1", "sce2" }) {
			assertTrue(result(address).toString(), result(address).isOK());
			// Each device must show rules registered under app, an activation date, an installed
			// engine file, and no leftover app.pd0 upload.
			Properties state = StandInDevice.load(new File(devices, address + "/state.properties"));
			assertEquals("app", state.getProperty("module.rules"));
			assertTrue(state.containsKey("lastActivatedDate"));
			assertTrue(deviceFile(address, "apps/install/app/engine").isFile());
			assertFalse(deviceFile(address, "home/admin/upgrade/app.pd0").exists());
			assertTrue(console.toString().contains("Updating software at \"" + address + " ["
					+ address + "]\": Management is up"));
		}
		// SCE8000 waits 30 s before it looks for the management again
		assertTrue(System.currentTimeMillis() - start >= 30000);
		// The upgrade jar located during the update must be a file whose name ends with
		// upgrade.jar.
		assertTrue(UpgradeApiUtils.getUpgradeDpiJarFile().getName().endsWith("upgrade.jar"));
	}

	@Test
	public void failsOnEachDeviceAlone() throws Exception {
		// Four more SCE10000 devices; old runs 4.1.0 so that it fails the version check.
		device("ok", "SE", "SCE10000", "4.2.0");
		device("old", "SE", "SCE10000", "4.1.0");
		device("wrong", "SE", "SCE10000", "4.2.0");
		device("canceled", "SE", "SCE10000", "4.2.0");
		// Answers follow the address order below: admin for ok, sce1, old and sce2000, nimda for
		// wrong, and Cancel for canceled.
		answer(finish(pqi("SCE10000", "4.2.0", "engine", false)), type("admin", "OK"),
				type("admin", "OK"), type("admin", "OK"), type("admin", "OK"),
				type("nimda", "OK"), press("Cancel"));
		update("ok", "sce1", "old", "sce2000", "wrong", "canceled");

		assertTrue(result("ok").isOK());
		// sce1 is an SCE8000, so the SCE10000 package is refused with both platforms named.
		assertTrue(result("sce1").getMessage().endsWith(
				"(The PQI file is made for SCE10000 devices, and the device is a SCE8000)"));
		assertTrue(result("old").getMessage().endsWith(
				"(The PQI file is made for OS version 4.2.0, and the device runs version 4.1.0)"));
		assertTrue(result("sce2000").getMessage().matches(
				"Failed to update software: .* does not support .*"));
		assertTrue(result("wrong").getMessage().contains("wrong user name or password"));
		// The cancelled login produces no result, so six devices give five results.
		assertNull(result("canceled"));
		// The mismatched device receives no package upload.
		assertFalse(deviceFile("sce1", "home/admin/upgrade/app.pd0").exists());
		assertEquals(5, ConsoleHost.results.size());
	}

	@Test
	public void failsWhenAModuleDoesNotRegister() throws Exception {
		device("ok", "SE", "SCE10000", "4.2.0");
		// Builds the package so that registering rules fails because the module is missing from
		// it.
		answer(finish(pqi("SCE10000", "4.2.0", "engine,rules", false, "rules")),
				type("admin", "OK"));
		update("ok");

		assertEquals("Failed to update software: Failed to register module rules:"
				+ " the module is missing from the package", result("ok").getMessage());
		// The failed registration must leave no activation date on the device.
		assertFalse(StandInDevice.load(new File(devices, "ok/state.properties")).containsKey(
				"lastActivatedDate"));
	}

	@Test
	public void logsInAsAdminWhenTheDeviceHasNoUserName() throws Exception {
		device("ok", "SE", "SCE10000", "4.2.0");
		answer(finish(pqi("SCE10000", "4.2.0", "engine", false)), type("admin", "OK"));
		// An empty user name, like null in the installation test, must still log in with the admin
		// answer.
		ConsoleHost.run(new UpdateSoftwareAction(), new Object[] { new SEDevice("ok", "ok", "",
				"14374") });
		ConsoleHost.waitForJobs();
		assertTrue(result("ok").isOK());
	}

	@Test
	public void cancelInTheWizardStartsNothing() throws Exception {
		// Cancelling the wizard shows one dialog and starts no job.
		answer(press("Cancel"));
		ConsoleHost.run(new UpdateSoftwareAction(), new Object[] { ConsoleHost.device("sce1") });
		ConsoleHost.waitForJobs();
		assertEquals(1, shown.size());
		assertTrue(ConsoleHost.results.isEmpty());
	}

	@Test
	public void isEnabledForSEDevicesAlone() throws Exception {
		Object sce = ConsoleHost.device("sce1");
		// runWithEvent does nothing here, so only the enablement logic is exercised.
		UpdateSoftwareAction update = new UpdateSoftwareAction() {
			public void runWithEvent(org.eclipse.jface.action.IAction a,
					org.eclipse.swt.widgets.Event e) {
			}
		};
		Action action = ConsoleHost.run(update, new Object[] { sce, ConsoleHost.device("sce2") });
		assertTrue(action.isEnabled());
		// A lambda ISelection that reports non-empty but is not structured must disable the
		// action.
		update.selectionChanged(action, () -> false);
		assertFalse(action.isEnabled());
		// An empty selection, an SE mixed with an SM, and a Site holding an SE each leave the
		// action disabled, and none of them shows a dialog.
		for (Object[] selection : new Object[][] { {}, { sce, ConsoleHost.device("sm1") },
				{ new Site(List.of(sce)) } }) {
			assertFalse(ConsoleHost.run(new UpdateSoftwareAction(), selection).isEnabled());
		}
		assertTrue(shown.isEmpty());
	}
}
