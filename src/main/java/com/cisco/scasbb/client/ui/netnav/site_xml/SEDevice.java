package com.cisco.scasbb.client.ui.netnav.site_xml;

/**
 * A service control element (SE) of a site.
 */
public class SEDevice extends Device {

	public SEDevice(String name, String address, String userName, String prpcPort) {
		// Every SE device gets the type string SE.
		super(name, address, "SE", userName, prpcPort);
	}
}
