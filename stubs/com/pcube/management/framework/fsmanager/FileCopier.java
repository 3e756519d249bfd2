/*
 * Stand-in for the device-management API's copier between a local file and a stand-in device's
 * file.
 */
package com.pcube.management.framework.fsmanager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileCopier {

	private final File localFile;
	private final File remoteFile;

	public FileCopier(File localFile, File remoteFile) {
		this.localFile = localFile;
		this.remoteFile = remoteFile;
	}

	public void upload(boolean overwrite) throws IOException {
		copy(localFile, remoteFile, overwrite);
	}

	public void download(boolean overwrite) throws IOException {
		copy(remoteFile, localFile, overwrite);
	}

	/** copies the bytes, making the target's folders */
	public static void copy(File from, File to, boolean overwrite) throws IOException {
		to.getAbsoluteFile().getParentFile().mkdirs();
		if (overwrite) {
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} else {
			Files.copy(from.toPath(), to.toPath());
		}
	}
}
