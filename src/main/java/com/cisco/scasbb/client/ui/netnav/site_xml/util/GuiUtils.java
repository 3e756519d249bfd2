package com.cisco.scasbb.client.ui.netnav.site_xml.util;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Helpers for the user interface of the navigator.
 */
public class GuiUtils {

	/**
	 * @return the active shell of the display, or null when no shell is active
	 */
	public static Shell getWorkbenchShell() {
		// Display.getDefault creates the display on the calling thread if none exists yet.
		return Display.getDefault().getActiveShell();
	}
}
