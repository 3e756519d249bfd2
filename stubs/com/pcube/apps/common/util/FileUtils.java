/*
 * Stand-in for the device-management API's file helpers.
 */
package com.pcube.apps.common.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtils {

	/**
	 * Extracts every entry of the zip file under the directory.
	 */
	public static void unzipToDir(File zipFile, String directory) throws IOException {
		File root = new File(directory);
		ZipFile zip = new ZipFile(zipFile);
		try {
			for (Enumeration entries = zip.entries(); entries.hasMoreElements();) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				File target = new File(root, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				try {
					Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				} finally {
					in.close();
				}
			}
		} finally {
			zip.close();
		}
	}

	public static File createTemporaryDirectory() throws IOException {
		return Files.createTempDirectory("pqi").toFile();
	}

	/**
	 * @return the first file under the directory, searched depth first, whose name ends with the
	 *         suffix; null when there is none
	 */
	public static File getFirstFileWithSuffix(File directory, String suffix) {
		File[] files = directory.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			File found = files[i].isDirectory() ? getFirstFileWithSuffix(files[i], suffix)
					: files[i].getName().endsWith(suffix) ? files[i] : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
