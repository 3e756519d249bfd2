package com.cisco.scasbb.client.ui.netnav.site_xml;

/**
 * A managed device of a site: its name, address, type (SE, SM or CM), user name and PRPC port.
 */
public class Device {

	private final String name;
	private final Address address;
	/**
	 * Kept as given. Site picks SE devices by their class, not by this string.
	 */
	private final String type;
	private final String userName;
	private final String prpcPort;

	public Device(String name, String address, String type, String userName,
			String prpcPort) {
		this.name = name;
		// The address string is wrapped here, and callers read it back through
		// getAddress().getAddress().
		this.address = new Address(address);
		this.type = type;
		this.userName = userName;
		this.prpcPort = prpcPort;
	}

	public String getName() {
		return name;
	}

	public Address getAddress() {
		return address;
	}

	public String getUserName() {
		return userName;
	}

	public String getPRPCPort() {
		return prpcPort;
	}

	public String getTypeAsString() {
		return type;
	}
}
