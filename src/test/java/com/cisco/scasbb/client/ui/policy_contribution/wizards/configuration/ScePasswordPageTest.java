/*
 * Checks the wizard page that collects a user name, password and PRPC port for each SCE device.
 * Values come either from common fields applied to every row or from table cells edited in place.
 * Each test opens the page over three rows in a non-blocking WizardDialog and closes it
 * afterwards. edit starts the cell editor with a synthesized mouse down and ends it by Return,
 * Escape or focus out. The page's error message names the first row, in table order, that lacks a
 * value.
 */
package com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cisco.scasbb.client.ui.policy_contribution.HostTestCase;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ScePasswordPageTest extends HostTestCase {

	/**
	 * Rows start with only an IP; the common fields give them admin and 14374.
	 */
	private final DeviceData[] rows = { new DeviceData("10.0.0.1"), new DeviceData("10.0.0.2"),
			new DeviceData("10.0.0.3") };
	private ScePasswordPage page;
	private Shell shell;

	@Before
	public void openWizard() {
		page = new ScePasswordPage("credentials");
		page.setSceDevices(rows);
		WizardDialog dialog = new WizardDialog(null, new Wizard() {
			public void addPages() {
				addPage(page);
			}

			public boolean performFinish() {
				return true;
			}
		});
		dialog.setBlockOnOpen(false);
		dialog.open();
		shell = dialog.getShell();
	}

	@After
	public void closeWizard() {
		shell.close();
	}

	/** edits the cell in place, and ends the edit with Return, Escape or a focus out (0) */
	private void edit(int row, int column, String value, int end) {
		// Drains pending events so that the table is laid out before cell bounds are read.
		while (shell.getDisplay().readAndDispatch()) {
		}
		Rectangle cell = page.table.getItem(row).getBounds(column);
		Event click = new Event();
		// Clicks 2 pixels inside the cell so that the hit lands in the intended column.
		click.x = cell.x + 2;
		click.y = cell.y + 2;
		page.table.notifyListeners(SWT.MouseDown, click);
		// While editing, the editor is the only Text child of the table.
		Text text = (Text) find(page.table, Text.class).get(0);
		text.setText(value);
		Event event = new Event();
		event.detail = end;
		// An end of 0 sends FocusOut; any other value sends a Traverse with that detail.
		text.notifyListeners(end == 0 ? SWT.FocusOut : SWT.Traverse, event);
		// Every way of ending the edit must dispose the editor.
		assertTrue(text.isDisposed());
	}

	@Test
	public void fillsEveryRowFromTheCommonFields() {
		assertFalse(page.isPageComplete());
		// Without a password the page is incomplete and names the first device.
		assertEquals("Provide a password for the SCE device 10.0.0.1", page.getErrorMessage());
		((Text) find(shell, Text.class).get(2)).setText("secret");
		for (int i = 0; i < rows.length; i++) {
			assertEquals("admin", rows[i].getUserName());
			assertEquals("secret", rows[i].getPassword());
			assertEquals("14374", rows[i].getPRPCPort());
			// The table shows masked text, never the password itself.
			assertEquals(page.getPasswordText("secret"), page.table.getItem(i).getText(2));
		}
		// The mask has one character per password character and hides the letters.
		assertEquals(6, page.getPasswordText("secret").length());
		assertFalse(page.getPasswordText("secret").contains("s"));
		assertTrue(page.isPageComplete());
	}

	@Test
	public void editsEachCellInPlace() {
		((Text) find(shell, Text.class).get(2)).setText("secret");
		// These two clicks put the page in per-device mode before cells are edited.
		click(shell, Messages.getString("ScePasswordPage.COMMON_PASSWORD_TITLE"));
		click(shell, Messages.getString("ScePasswordPage.SET_PER_SCE_TEXT"));
		edit(1, 1, "root", SWT.TRAVERSE_RETURN);
		edit(2, 2, "pw", 0);
		// Escape discards the edit, so row 0 keeps port 14374.
		edit(0, 3, "15000", SWT.TRAVERSE_ESCAPE);
		assertEquals("root", rows[1].getUserName());
		assertEquals("root", page.table.getItem(1).getText(1));
		assertEquals("pw", rows[2].getPassword());
		assertEquals(page.getPasswordText("pw"), page.table.getItem(2).getText(2));
		assertEquals("14374", rows[0].getPRPCPort());

		// A click on the IP column opens no editor.
		Rectangle ip = page.table.getItem(0).getBounds(0);
		Event click = new Event();
		click.x = ip.x + 2;
		click.y = ip.y + 2;
		page.table.notifyListeners(SWT.MouseDown, click);
		assertTrue(find(page.table, Text.class).isEmpty());

		// An empty port on row 1 makes the page incomplete.
		edit(1, 3, "", SWT.TRAVERSE_RETURN);
		assertFalse(page.isPageComplete());
		assertEquals("Provide a PRPC port for the SCE device 10.0.0.2", page.getErrorMessage());
		// Emptying row 2's user name does not change the message while row 1 still lacks a port;
		// once the port is restored, the message names 10.0.0.3.
		edit(2, 1, "", 0);
		assertEquals("Provide a PRPC port for the SCE device 10.0.0.2", page.getErrorMessage());
		edit(1, 3, "14374", 0);
		assertEquals("Provide a user name for the SCE device 10.0.0.3", page.getErrorMessage());
	}
}
