/*
 * Stand-in for the device-management API's reader of PQI packages. A stand-in package is a zip
 * whose package.properties gives the application name, the platform and OS version it is made
 * for, and its modules (comma-separated), each a file of the zip named after it.
 */
package com.pcube.management.framework.upgrade;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DevicePackageReader {

	private final Properties descriptor;

	private DevicePackageReader(Properties descriptor) {
		this.descriptor = descriptor;
	}

	public static DevicePackageReader createDevicePackageObject(File pqiFile) throws IOException {
		ZipFile zip = new ZipFile(pqiFile);
		try {
			ZipEntry entry = zip.getEntry("package.properties");
			if (entry == null) {
				throw new IOException(pqiFile.getName() + " is not a PQI package");
			}
			Properties descriptor = new Properties();
			InputStream in = zip.getInputStream(entry);
			try {
				descriptor.load(in);
			} finally {
				in.close();
			}
			return new DevicePackageReader(descriptor);
		} finally {
			zip.close();
		}
	}

	public String getApplicationName() {
		return descriptor.getProperty("application");
	}

	public String getPlatform() {
		return descriptor.getProperty("platform");
	}

	public String getOsVersion() {
		return descriptor.getProperty("version");
	}

	public String[] getModules() {
		return descriptor.getProperty("modules", "").split(",");
	}
}
