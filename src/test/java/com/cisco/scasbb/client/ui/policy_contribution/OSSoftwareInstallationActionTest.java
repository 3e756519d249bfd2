/*
 * Checks that the OS fingerprinting installation action logs in to one SE device, uploads the
 * chosen signature file, and writes a template built from that file both locally and on the
 * device. The action is started from a selection or from the command handler. Each test queues
 * dialog answers, runs the action, then checks files under the device's directory, the console log
 * and the list of shown dialogs. writeSignatures gives every test a fresh two-signature file and
 * deletes any template in home, so a template that exists afterwards was written by that test.
 */
package com.cisco.scasbb.client.ui.policy_contribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cisco.scasbb.client.ui.netnav.site_xml.SEDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site;
import com.cisco.scasbb.client.ui.policy_contribution.dialogs.DeviceOnlineStatus;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.Before;
import org.junit.Test;

public class OSSoftwareInstallationActionTest extends HostTestCase {

	/**
	 * Temporary file whose generated name the action is expected to reuse for the uploaded copy,
	 * the template header and error messages.
	 */
	private File signatures;
	/**
	 * Local template path in home; it is deleted before each test, so its existence after a run
	 * shows that the run produced it.
	 */
	private File template;

	@Before
	public void writeSignatures() throws Exception {
		signatures = File.createTempFile("signatures", ".osfp");
		// Two valid signature lines after a comment line; the expected template drops the comment
		// and puts a header naming this file in its place.
		Files.writeString(signatures.toPath(), "# windows and linux\nWindows=ttl:128\nLinux=ttl:64\n");
		template = new File(home, "osfp_current.tpl");
		template.delete();
	}

	/**
	 * Asserts the whole success path for one device: the signature file under apps/data/scos, the
	 * exact local template text, an identical template on the device, and the console message.
	 */
	private void assertInstalled(String address) throws Exception {
		assertTrue(deviceFile(address, "apps/data/scos/" + signatures.getName()).isFile());
		assertEquals("# OS fingerprinting template from " + signatures.getName()
				+ "\nWindows=ttl:128\nLinux=ttl:64\n", Files.readString(template.toPath()));
		assertEquals(Files.readString(template.toPath()), Files.readString(deviceFile(address,
				"apps/data/scos/osfp_current.tpl").toPath()));
		assertTrue(console.toString().contains(
				"OS Fingerprinting Template file retreived successfully."));
	}

	@Test
	public void installsOnTheFirstSEDeviceOfTheSelection() throws Exception {
		// The first answer fills the password prompt with admin; the second finishes the wizard
		// with the signature file's path.
		answer(type("admin", "OK"), finish(signatures.getPath()));
		// The Site lists sm1 before sce2, and the install is expected on sce2, so the SM member is
		// passed over.
		ConsoleHost.run(new OSSoftwareInstallationAction(), new Object[] { new Site(List.of(
				ConsoleHost.device("sm1"), ConsoleHost.device("sce2"))) });
		assertInstalled("sce2");
	}

	@Test
	public void logsInAsAdminWhenTheDeviceHasNoUserName() throws Exception {
		answer(type("admin", "OK"), finish(signatures.getPath()));
		// The device has a null user name; the single admin answer must still log in, so the
		// action is expected to fall back to admin.
		ConsoleHost.run(new OSSoftwareInstallationAction(), new Object[] { new SEDevice("sce1",
				"sce1", null, "14374") });
		assertInstalled("sce1");
	}

	@Test
	public void installsFromTheCommand() throws Exception {
		answer(type("admin", "OK"), finish(signatures.getPath()));
		// The command path reads its device from this shared selection rather than from a
		// passed-in selection.
		DeviceOnlineStatus.getInstance().setSelection(new StructuredSelection(
				ConsoleHost.device("sce1")));
		// An empty ExecutionEvent carries no device, so the selection set just above must supply
		// sce1.
		new OSSoftwareInstallationAction().execute(new ExecutionEvent());
		assertInstalled("sce1");
	}

	@Test
	public void showsTheErrorOfARejectedFile() throws Exception {
		// Replaces the file with one line that has no '=', so the action must reject it.
		Files.writeString(signatures.toPath(), "Windows ttl:128\n");
		// The third answer dismisses the error box.
		answer(type("admin", "OK"), finish(signatures.getPath()), press("OK"));
		ConsoleHost.run(new OSSoftwareInstallationAction(), new Object[] { ConsoleHost.device("sce1") });
		String error = "Invalid OS fingerprinting signature in " + signatures.getName()
				+ ": Windows ttl:128";
		// shown records the dialogs in order: the password prompt, the wizard, then the error at
		// index 2, whose message follows a '|'.
		assertTrue(shown.get(2).toString().contains("|" + error));
		assertTrue(console.toString().contains("OS Fingerprinting Signature Installation Error: " + error));
		// A rejected file must leave no local template behind.
		assertFalse(template.exists());
	}

	@Test
	public void showsTheErrorBeforeTheWizard() throws Exception {
		// Answers for two runs: sce2000 gets admin and then an OK for its unsupported-device
		// error; sce1 gets the wrong password nimda and then an OK for the login error.
		answer(type("admin", "OK"), press("OK"), type("nimda", "OK"), press("OK"));
		ConsoleHost.run(new OSSoftwareInstallationAction(), new Object[] { ConsoleHost.device("sce2000") });
		ConsoleHost.run(new OSSoftwareInstallationAction(), new Object[] { ConsoleHost.device("sce1") });
		assertTrue(shown.get(1).toString().contains(" does not support "));
		assertTrue(shown.get(3).toString().contains(
				"|Login failed for user admin: wrong user name or password"));
		// Four dialogs in total (two prompts and two errors) means the wizard never opened in
		// either run.
		assertEquals(4, shown.size());
		// No fs directory under sce1 means nothing was written to that device.
		assertFalse(new File(devices, "sce1/fs").exists());
	}

	@Test
	public void cancelDoesNothingFurther() throws Exception {
		// The first run is cancelled at its first prompt, so only one dialog is shown; the second
		// run answers the password and cancels the wizard, which brings the total to three.
		answer(press("Cancel"), type("admin", "OK"), press("Cancel"));
		ConsoleHost.run(new OSSoftwareInstallationAction(), new Object[] { ConsoleHost.device("sce1") });
		assertEquals(1, shown.size());
		ConsoleHost.run(new OSSoftwareInstallationAction(), new Object[] { ConsoleHost.device("sce1") });
		assertEquals(3, shown.size());
		assertFalse(new File(devices, "sce1/fs").exists());
		// Neither cancelled run may log an install attempt.
		assertFalse(console.toString().contains("Installing"));
	}
}
