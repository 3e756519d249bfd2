/*
 * Checks the ActionUtilities helpers against the host's devices. The tests cover admin password
 * checks on SE, SM and CM devices and whether a kept password survives a failed check. They also
 * cover the session overloads and their connection errors, file upload, download, remote delete,
 * unzip and directory delete, and the wait for management to come up. keep stores a password for a
 * device through PasswordAction, and kept checks whether one is still stored.
 */
package com.cisco.scasbb.client.ui.policy_contribution.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cisco.scasbb.client.ui.netnav.site_xml.Device;
import com.cisco.scasbb.client.ui.netnav.site_xml.PasswordAction;
import com.cisco.scasbb.client.ui.policy_contribution.ConsoleHost;
import com.cisco.scasbb.client.ui.policy_contribution.HostTestCase;
import com.pcube.apps.engage.ConnectionFailedException;
import com.pcube.apps.engage.policy.SePlatformData;
import com.pcube.management.framework.client.SessionObject;

import java.io.File;
import java.net.ConnectException;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.Test;

public class ActionUtilitiesTest extends HostTestCase {

	/** @return the message of the exception that the call throws */
	private static String failure(Callable call) {
		try {
			call.call();
		} catch (Exception e) {
			return e.getMessage();
		}
		throw new AssertionError("no exception");
	}

	private static Device keep(String address, String password) throws Exception {
		Device device = ConsoleHost.device(address);
		answer(type(password, "OK"));
		// The queued answer fills the prompt that this call opens.
		PasswordAction.getDevicePassword(device, true, device.getUserName(), "Keep");
		return device;
	}

	private static boolean kept(Device device) {
		// No answer is queued here, so the call is used as a lookup; a non-null result means a
		// password is still kept.
		return PasswordAction.getDevicePassword(device, false, device.getUserName(), "") != null;
	}

	@Test
	public void checksAdminPasswords() throws Exception {
		Device sce = keep("sce1", "nimda"), sm = keep("sm1", "nimda"), cm = keep("cm1", "nimda");
		// Each device keeps nimda, yet validation against the correct passwords passes, so the
		// checked password is the argument passed in.
		assertTrue(ActionUtilities.validateAdminPasswordInSe(sce, "sce1", "admin"));
		assertTrue(ActionUtilities.validateAdminPasswordInSM(sm, "sm1", "pcube"));
		assertTrue(ActionUtilities.validateAdminPasswordInCM(cm, "cm1", "scmscm"));
		// Validating the SE as an SM fails to connect, and the SE's kept password survives that
		// failure.
		assertEquals("Failed to connect to SM: the device is not an SM", failure(
				() -> ActionUtilities.validateAdminPasswordInSM(sce, "sce1", "nimda")));
		assertTrue(kept(sce));

		// The SE reports the login error under "Failed to connect to SCE", while SM and CM report
		// "Password validation failed".
		assertEquals("Failed to connect to SCE: Login failed for user admin: wrong user name or"
				+ " password", failure(() -> ActionUtilities.validateAdminPasswordInSe(sce, "sce1",
				"nimda")));
		assertEquals("Password validation failed: wrong password", failure(
				() -> ActionUtilities.validateAdminPasswordInSM(sm, "sm1", "nimda")));
		assertEquals("Password validation failed: wrong password", failure(
				() -> ActionUtilities.validateAdminPasswordInCM(cm, "cm1", "nimda")));
		// All three wrong-password failures drop the kept passwords.
		assertFalse(kept(sce) || kept(sm) || kept(cm));
	}

	@Test
	public void opensSessionsToTheRightDevice() throws Exception {
		// Every overload, with or without port and timeout, reaches sce1 and reads it as an
		// SCE8000; each session is logged out afterwards.
		SessionObject[] sessions = { ActionUtilities.getSessionObject("s", "sce1", "admin", "admin"),
				ActionUtilities.getSessionObject("s", "sce1", "admin", "admin", "14374"),
				ActionUtilities.getSessionObject("s", "sce1", "admin", "admin", 1000L),
				ActionUtilities.getSessionObject("s", "sce1", "admin", "admin", "14374", 1000L) };
		for (int i = 0; i < sessions.length; i++) {
			assertEquals("SCE8000", SePlatformData.getPlatformDataFromSessionObject(sessions[i]));
			sessions[i].logout();
		}
		ActionUtilities.getCMSessionObject("s", "cm1", "scmscm", "scmscm").logout();

		// Port 14375 and a CM session to an SM both fail with ConnectException; a wrong password
		// fails with ConnectionFailedException of error type 4.
		try {
			ActionUtilities.getSessionObject("s", "sce1", "admin", "admin", "14375");
			fail();
		} catch (ConnectException e) {
		}
		try {
			ActionUtilities.getCMSessionObject("s", "sm1", "pcube", "pcube");
			fail();
		} catch (ConnectException e) {
		}
		try {
			ActionUtilities.getSessionObject("s", "sce1", "admin", "nimda", 1000L);
			fail();
		} catch (ConnectionFailedException e) {
			assertEquals(4, e.getErrorType());
		}
	}

	@Test
	public void movesFilesToAndFromTheDevice() throws Exception {
		SessionObject session = ActionUtilities.getSessionObject("s", "sce1", "admin", "admin");
		File local = File.createTempFile("local", ".txt");
		Files.writeString(local.toPath(), "bytes");
		// Remote paths resolve under home/admin for either value of the flag.
		ActionUtilities.uploadFileToDevice(session, local, "up/se.txt", true);
		ActionUtilities.uploadFileToDevice(session, local, "up/other.txt", false);
		assertEquals("bytes", Files.readString(deviceFile("sce1", "home/admin/up/se.txt").toPath()));
		assertEquals("bytes", Files.readString(deviceFile("sce1", "home/admin/up/other.txt").toPath()));
		Files.writeString(deviceFile("sce1", "home/admin/up/se.txt").toPath(), "changed");
		// Download replaces the local file with the device's changed content.
		ActionUtilities.downloadFileFromDevice(session, local.getPath(), "up/se.txt");
		assertEquals("changed", Files.readString(local.toPath()));
		assertTrue(ActionUtilities.deleteRemoteFile("up/se.txt", "sce1", session));
		assertFalse(deviceFile("sce1", "home/admin/up/se.txt").exists());

		// After logout, delete returns false without throwing and leaves the file, while upload
		// throws with a message naming the device.
		session.logout();
		assertFalse(ActionUtilities.deleteRemoteFile("up/other.txt", "sce1", session));
		assertTrue(deviceFile("sce1", "home/admin/up/other.txt").exists());
		assertEquals("The session to sce1 is logged out", failure(() -> {
			ActionUtilities.uploadFileToDevice(session, local, "up/se.txt", true);
			return null;
		}));

		File directory = Files.createTempDirectory("unzipped").toFile();
		// The package unzips to engine and lib/dpi-upgrade.jar.
		ActionUtilities.unzip(new File(pqi("SCE8000", "4.2.0", "engine", true)), directory.getPath());
		assertEquals("engine", Files.readString(new File(directory, "engine").toPath()));
		assertTrue(new File(directory, "lib/dpi-upgrade.jar").isFile());
		ActionUtilities.deleteDirectory(directory);
		assertFalse(directory.exists());
	}

	@Test
	public void waitsForTheManagement() throws Exception {
		long start = System.currentTimeMillis();
		// One wait passes the port and runs on another thread; the other uses the default on this
		// thread. Both must return true, and together they take at least 30 seconds.
		FutureTask onPort = new FutureTask(() -> ActionUtilities.waitForManagementUp("sce1",
				"admin", "admin", 14374));
		new Thread(onPort).start();
		assertTrue(ActionUtilities.waitForManagementUp("sce1", "admin", "admin"));
		assertEquals(Boolean.TRUE, onPort.get());
		assertTrue(System.currentTimeMillis() - start >= 30000);
	}
}
