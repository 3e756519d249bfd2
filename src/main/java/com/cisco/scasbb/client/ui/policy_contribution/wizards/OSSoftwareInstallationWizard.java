package com.cisco.scasbb.client.ui.policy_contribution.wizards;

/**
 * Chooses the OS fingerprinting signature file to install on an SCE device.
 */
public class OSSoftwareInstallationWizard extends ChooseFileWizard {

	/**
	 * @param forSce
	 *            true when the file goes to an SCE device, the only target that takes one
	 */
	public OSSoftwareInstallationWizard(boolean forSce) {
		// With the extension "*", the file dialog's filter is *.*.
		super("OS Fingerprinting Signature Installation", "*",
				"OS Fingerprinting Signature",
				"The OS fingerprinting signature file tells the operating systems of the"
						+ " subscribers apart. This wizard installs the file on the"
						+ " selected device and validates it there.\r\n\r\n");
	}
}
