package com.cisco.scasbb.client.ui.netnav.site_xml;

/**
 * The network address of a device, as the site file gives it.
 */
public class Address {

	private final String address;

	public Address(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	public String toString() {
		return address;
	}
}
