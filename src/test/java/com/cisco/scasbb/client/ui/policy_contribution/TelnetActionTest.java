/*
 * Checks the command line that the telnet action builds for the built-in client and for the
 * external clients chosen on the TelnetPref page, and checks that page's validation. The telnet
 * helper runs the action and returns only what this run appended to the command log, polling
 * because the line may arrive after run returns. openPreferences shows the page in a non-blocking
 * PreferenceDialog so tests can drive its check box, path field and buttons. choose saves a client
 * through that page, so the next telnet call reads it back from the plugin's preference store.
 */
package com.cisco.scasbb.client.ui.policy_contribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cisco.scasbb.client.ui.netnav.site_xml.Device;
import com.cisco.scasbb.client.ui.policy_contribution.preferences.TelnetPref;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/**
 * Runs in the test run's environment: the cmd stand-in first on the PATH, 64-bit Windows' processor
 * architecture, and CMD_LOG naming the file that records each command line.
 */
public class TelnetActionTest extends HostTestCase {

	/**
	 * Log that grows by one command line per launched command; its length before a run marks where
	 * that run's output starts.
	 */
	private static final File LOG = new File(System.getenv("CMD_LOG"));

	/**
	 * Page of the most recently opened dialog, kept so that tests can read its error message.
	 */
	private TelnetPref page;

	/** @return the command line that the action ran, or null */
	private static String telnet(Device device) throws Exception {
		long before = LOG.length();
		ConsoleHost.run(new TelnetAction(), new Object[] { device });
		// Polls up to 50 times at 100 ms, about 5 seconds, for the log to grow.
		for (int i = 0; i < 50 && LOG.length() == before; i++) {
			Thread.sleep(100);
		}
		// Returns the text written after the earlier length, trimmed; null when nothing was
		// appended within the wait.
		return LOG.length() == before ? null : Files.readString(LOG.toPath()).substring(
				(int) before).trim();
	}

	private Shell openPreferences() {
		page = new TelnetPref();
		page.setTitle("Telnet Client");
		PreferenceManager manager = new PreferenceManager();
		manager.addToRoot(new PreferenceNode(TelnetPref.PAGE_ID, page));
		PreferenceDialog dialog = new PreferenceDialog(null, manager);
		// Non-blocking open so the test thread can keep driving the dialog's widgets.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog.getShell();
	}

	private static Text path(Shell shell) {
		List texts = find(shell, Text.class);
		// The executable path field is taken to be the last Text control on the page.
		return (Text) texts.get(texts.size() - 1);
	}

	private void choose(String client) throws Exception {
		Shell shell = openPreferences();
		// The first Button is the external-client check box; a click toggles it, so it is clicked
		// only when it is unset.
		if (!((Button) find(shell, Button.class).get(0)).getSelection()) {
			click(shell, "Use external Telnet client");
		}
		path(shell).setText(client);
		click(shell, "Apply and Close");
		// A disposed shell shows the page accepted the values and the dialog closed.
		assertTrue(shell.isDisposed());
	}

	@Test
	public void runsTheClientOfThePreferences() throws Exception {
		IPreferenceStore store = PolicyContribPlugin.getDefault().getPreferenceStore();
		// Resets both keys so the first launch uses the default built-in client.
		store.setToDefault(TelnetPref.EXTERNAL_TELNET_CLIENT_PATH);
		store.setToDefault(TelnetPref.IS_EXTERNAL_TELNET_CLIENT_ENABLED);
		Device sce1 = ConsoleHost.device("sce1");
		// Default client: start opens a new window that runs the system telnet through the
		// sysnative cmd.exe.
		assertEquals("cmd /c start %WINDIR%\\sysnative\\cmd.exe /C \"telnet sce1\"", telnet(sce1));

		// PuTTY is launched without start and gets -telnet; its quoted path sits inside the quoted
		// /C string.
		choose("C:\\Program Files\\PuTTY\\putty.exe");
		assertEquals("cmd /c %WINDIR%\\sysnative\\cmd.exe /C \"\"C:\\Program Files\\PuTTY\\putty.exe\""
				+ " -telnet sce1\"", telnet(sce1));
		// SecureCRT gets /telnet instead of -telnet.
		choose("C:\\VanDyke\\SecureCRT.exe");
		assertEquals("cmd /c %WINDIR%\\sysnative\\cmd.exe /C \"\"C:\\VanDyke\\SecureCRT.exe\""
				+ " /telnet sce1\"", telnet(sce1));

		// Reopening shows the last saved choice; unchecking and then pressing Cancel must leave
		// the stored flag true.
		Shell shell = openPreferences();
		assertTrue(((Button) find(shell, Button.class).get(0)).getSelection());
		assertEquals("C:\\VanDyke\\SecureCRT.exe", path(shell).getText());
		click(shell, "Use external Telnet client");
		click(shell, "Cancel");
		assertTrue(store.getBoolean(TelnetPref.IS_EXTERNAL_TELNET_CLIENT_ENABLED));
	}

	@Test
	public void refusesAnAddressThatIsNoHostName() throws Exception {
		answer(press("OK"));
		// An address containing & is refused before any command runs, so the log does not grow and
		// telnet returns null after its wait.
		assertNull(telnet(new Device("bad", "sce1&calc", "SE", "admin", "14374")));
		assertTrue(shown.get(0).toString().contains("|Invalid device address: sce1&calc"));
		assertTrue(console.toString().contains(
				"Telnet Action Error: Invalid device address: sce1&calc"));
	}

	@Test
	public void asksForThePathOfTheExternalClient() throws Exception {
		Shell shell = openPreferences();
		// Checking the box, typing a path and unchecking it must clear and disable the path field.
		click(shell, "Use external Telnet client");
		path(shell).setText("C:\\putty.exe");
		click(shell, "Use external Telnet client");
		assertEquals("", path(shell).getText());
		assertFalse(path(shell).isEnabled());

		// Rechecking leaves the path empty, so Apply and Close is refused and the dialog stays
		// open with an error.
		click(shell, "Use external Telnet client");
		click(shell, "Apply and Close");
		assertFalse(shell.isDisposed());
		assertEquals("Please provide an valid Executable Path", page.getErrorMessage());
		shell.close();
	}
}
