/*
 * Checks the dialog that adds an anonymous subscriber group over an SE session: its field
 * validation, the values it keeps after Ok, and the template index bound for each platform. open
 * creates the dialog on a new session to the given address and shows it without blocking. ok fills
 * the five fields by position and reports null when the dialog closed, or its error message when
 * it stayed open.
 */
package com.cisco.scasbb.client.ui.policy_contribution.anonymsub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cisco.scasbb.client.ui.policy_contribution.HostTestCase;
import com.cisco.scasbb.client.ui.policy_contribution.utilities.ActionUtilities;

import java.util.List;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

public class AddAnonymousGroupTest extends HostTestCase {

	/**
	 * Last opened dialog; read after Ok for its status and kept fields.
	 */
	private AddAnonymousGroup dialog;

	private Shell open(String address) throws Exception {
		dialog = new AddAnonymousGroup(null, ActionUtilities.getSessionObject("group", address,
				"admin", "admin", "14374"));
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog.getShell();
	}

	/** fills group name, IP range, template index, aging and manager, then presses Ok */
	private String ok(Shell shell, String... fields) {
		List texts = find(shell, Text.class);
		List combos = find(shell, Combo.class);
		// Field order: the first three Text controls are name, IP range and template index; the
		// two combos are aging and manager.
		for (int i = 0; i < 3; i++) {
			((Text) texts.get(i)).setText(fields[i]);
		}
		((Combo) combos.get(0)).setText(fields[3]);
		((Combo) combos.get(1)).setText(fields[4]);
		click(shell, "Ok");
		return shell.isDisposed() ? null : dialog.getErrorMessage();
	}

	@Test
	public void keepsTheGroupOnOk() throws Exception {
		assertNull(ok(open("sce1"), "gold", "10.1.0.0/16", "4999", "False", "SM"));
		assertTrue(dialog.status);
		assertEquals("gold", dialog.groupName);
		assertEquals("10.1.0.0", dialog.ipAddress);
		assertEquals(16, dialog.ipMask);
		assertEquals(16, dialog.ipMaskv4);
		assertEquals("4999", dialog.templateIndex);
		assertEquals("False", dialog.aging);
		assertEquals("SM", dialog.mgerName);
	}

	@Test
	public void explainsEachMissingOrWrongField() throws Exception {
		Shell shell = open("sce1");
		// A name of one space counts as missing.
		assertEquals("Enter the Group Name", ok(shell, " ", "10.1.0.0", "1", "True", "Gx"));
		assertEquals("Enter the IP Address", ok(shell, "gold", "", "1", "True", "Gx"));
		assertEquals("Enter the Template Index", ok(shell, "gold", "10.1.0.0", "", "True", "Gx"));
		assertEquals("Enter the Ageing value", ok(shell, "gold", "10.1.0.0", "1", "", "Gx"));
		// Aging accepts "true" in any case, as the later calls show, but refuses other words such
		// as yes.
		assertEquals("Enter the correct Ageing value (True/false)", ok(shell, "gold",
				"10.1.0.0", "1", "yes", "Gx"));
		// The manager name is case sensitive: "sm" is refused while "SM" passes.
		assertEquals("Enter the Manager Name (SM/Gx/None) only", ok(shell, "gold", "10.1.0.0",
				"1", "true", "sm"));
		// A /128 mask is out of range for the IPv4 address.
		assertEquals("Enter the correct IP Range mask", ok(shell, "gold", "10.1.0.0/128", "1",
				"true", "SM"));
		assertFalse(dialog.status);

		// The index field refuses the whole "12a" edit, so the earlier "1" stays, and it refuses a
		// fifth digit after 1234.
		Text index = (Text) find(shell, Text.class).get(2);
		index.setText("12a");
		assertEquals("1", index.getText());
		index.setText("1234");
		index.insert("5");
		assertEquals("1234", index.getText());

		click(shell, "Cancel");
		assertTrue(shell.isDisposed());
		assertFalse(dialog.status);
	}

	@Test
	public void boundsTheTemplateIndexByPlatform() throws Exception {
		device("sce10000", "SE", "SCE10000", "4.2.0");
		device("vsce", "SE", "vSCE8000", "4.2.0");
		// Each row gives an address, the first refused index, and the range shown in the error.
		// SCE8000 allows 0-4999, SCE10000 and vSCE8000 allow 0-9899, and sce2000's upper bound of
		// -1 refuses even 0, shown as (0--1).
		String[][] bounds = { { "sce1", "5000", "(0-4999)" }, { "sce10000", "9900", "(0-9899)" },
				{ "vsce", "9900", "(0-9899)" }, { "sce2000", "0", "(0--1)" } };
		for (int i = 0; i < bounds.length; i++) {
			Shell shell = open(bounds[i][0]);
			assertEquals("Template Index is out of range " + bounds[i][2], ok(shell, "gold",
					"10.1.0.0", bounds[i][1], "True", "None"));
			shell.close();
			// For the first three platforms, the index one below the bound (4999 or 9899) is
			// accepted on a newly opened dialog.
			if (i < 3) {
				assertNull(ok(open(bounds[i][0]), "gold", "10.1.0.0", String.valueOf(
						Integer.parseInt(bounds[i][1]) - 1), "True", "None"));
			}
		}
	}
}
