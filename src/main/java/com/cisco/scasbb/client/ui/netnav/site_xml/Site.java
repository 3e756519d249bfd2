package com.cisco.scasbb.client.ui.netnav.site_xml;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A site of the network navigator and the devices it holds.
 */
public class Site {

	private final List devices;

	public Site(List devices) {
		this.devices = devices;
	}

	/**
	 * @return the site's SE devices, in the site's order
	 */
	public List getSEDevices() {
		List seDevices = new ArrayList();
		for (Iterator i = devices.iterator(); i.hasNext();) {
			Object device = i.next();
			// Picks by class, so a plain Device whose type string is SE is left out. Each call
			// returns a new list.
			if (device instanceof SEDevice) {
				seDevices.add(device);
			}
		}
		return seDevices;
	}
}
