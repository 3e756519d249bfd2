/*
 * Holds one shared device selection for the whole program. A call to setSelection stores the
 * selection and then tells every registered listener, in the order they were added, on the
 * caller's thread. getSelection returns the last selection set, which is empty until the first
 * call.
 */
package com.cisco.scasbb.client.ui.policy_contribution.dialogs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * The devices picked in the device online-status list; whoever shows that list sets them.
 */
public class DeviceOnlineStatus implements ISelectionProvider {

	private static DeviceOnlineStatus instance = new DeviceOnlineStatus();

	private ISelection selection = StructuredSelection.EMPTY;

	private List listeners = new ArrayList();

	public static DeviceOnlineStatus getInstance() {
		return instance;
	}

	public ISelection getSelection() {
		return selection;
	}

	public void setSelection(ISelection selection) {
		this.selection = selection;
		SelectionChangedEvent event = new SelectionChangedEvent(this, selection);
		// Looping over a copy lets a listener add or remove listeners while it is being told,
		// without breaking the loop.
		for (Iterator i = new ArrayList(listeners).iterator(); i.hasNext();) {
			((ISelectionChangedListener) i.next()).selectionChanged(event);
		}
	}

	/**
	 * A listener that is added twice is told twice, and each remove drops only one of its entries.
	 */
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.add(listener);
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.remove(listener);
	}
}
