package com.cisco.scasbb.client.ui.policy_contribution;

import com.cisco.scasbb.client.ui.netnav.site_xml.util.GuiUtils;
import com.pcube.apps.engage.policy.Policy;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListDialog;

/**
 * Finds the service configurations (policies) open in the editors of the active workbench page.
 */
public class ActivePolicyRetriever {

	/**
	 * @return the Policy of each editor open in the active workbench page; none when no workbench
	 *         runs
	 */
	private List getActivePolicies() {
		List policies = new ArrayList();
		if (!PlatformUI.isWorkbenchRunning()) {
			return policies;
		}
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null || window.getActivePage() == null) {
			return policies;
		}
		IEditorReference[] editors = window.getActivePage().getEditorReferences();
		for (int i = 0; i < editors.length; i++) {
			// Passing false leaves editors that were never restored unopened, and those give no
			// policy.
			IEditorPart editor = editors[i].getEditor(false);
			// Editors that do not adapt to Policy are skipped. The order follows the page's editor
			// references.
			Policy policy = editor == null ? null : editor.getAdapter(Policy.class);
			if (policy != null) {
				policies.add(policy);
			}
		}
		return policies;
	}

	/**
	 * Scans the editors again on each call, as selectPolicy does.
	 */
	public boolean hasActivePolicies() {
		return !getActivePolicies().isEmpty();
	}

	/**
	 * @return the only open policy, or the one that the user picks when several are open; null on
	 *         Cancel or when none is open
	 */
	public Policy selectPolicy() {
		List policies = getActivePolicies();
		// With zero or one policy, no dialog shows.
		if (policies.size() < 2) {
			return policies.isEmpty() ? null : (Policy) policies.get(0);
		}
		ListDialog dialog = new ListDialog(GuiUtils.getWorkbenchShell());
		dialog.setTitle("Select Service Configuration");
		dialog.setMessage("Select the service configuration to apply:");
		dialog.setContentProvider(ArrayContentProvider.getInstance());
		// The plain LabelProvider shows each policy's toString.
		dialog.setLabelProvider(new LabelProvider());
		dialog.setInput(policies);
		// OK with nothing selected also gives null.
		if (dialog.open() != Window.OK || dialog.getResult().length == 0) {
			return null;
		}
		return (Policy) dialog.getResult()[0];
	}
}
