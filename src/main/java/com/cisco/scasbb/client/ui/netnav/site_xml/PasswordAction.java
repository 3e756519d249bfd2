package com.cisco.scasbb.client.ui.netnav.site_xml;

import com.cisco.scasbb.client.ui.netnav.site_xml.util.GuiUtils;

import java.util.Hashtable;
import java.util.Map;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;

/**
 * Keeps the passwords that the user gave for each device and user, and asks for them.
 */
public class PasswordAction {

	/** device address and user name to password; jobs forget passwords from their own threads */
	private static Map passwords = new Hashtable();

	private static String key(Device device, String user) {
		return device.getAddress().getAddress() + "\n" + user;
	}

	/**
	 * Returns the password kept for the device and user; with showDialog, asks for it first in a
	 * password dialog that offers the kept one, and keeps the answer.
	 * 
	 * @return the password, or null when the dialog is canceled, or when none is kept and no
	 *         dialog is shown
	 */
	public static String getDevicePassword(Device device, boolean showDialog,
			String user, String title) {
		String password = (String) passwords.get(key(device, user));
		if (!showDialog) {
			return password;
		}
		// A null validator accepts any text, so an empty answer is kept too.
		InputDialog dialog = new InputDialog(GuiUtils.getWorkbenchShell(), title,
				"Password of user " + user + " at " + device.getName() + " ["
						+ device.getAddress() + "]:", password, null) {
			// SWT.PASSWORD masks the typed characters.
			protected int getInputTextStyle() {
				return SWT.SINGLE | SWT.BORDER | SWT.PASSWORD;
			}
		};
		if (dialog.open() != Window.OK) {
			return null;
		}
		password = dialog.getValue();
		passwords.put(key(device, user), password);
		return password;
	}

	/**
	 * Forgets the kept password of the device and user, if it is still the given one.
	 */
	public static void invalidateDevicePassword(Device device, String user,
			String password) {
		String key = key(device, user);
		// Only the same password is forgotten, so one the user entered since then stays kept. A
		// null password forgets nothing.
		if (password != null && password.equals(passwords.get(key))) {
			passwords.remove(key);
		}
	}
}
