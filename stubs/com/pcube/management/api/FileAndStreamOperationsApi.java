/*
 * Stand-in for the device-management API's file operations on a stand-in device's file system
 * (see StandInDevice); relative paths are in the session user's home folder.
 */
package com.pcube.management.api;

import com.pcube.management.common.WrapperException;
import com.pcube.management.framework.fsmanager.FileCopier;
import com.pcube.management.framework.rpc.RpcSessionObjectImpl;

import java.io.File;

public class FileAndStreamOperationsApi {

	private final RpcSessionObjectImpl session;

	FileAndStreamOperationsApi(RpcSessionObjectImpl session) {
		this.session = session;
	}

	/** @return the device's file at the path */
	public Object getRemoteFile(String path) {
		return session.getDevice().file(session.getUser(), path);
	}

	/** releases a file got from getRemoteFile; a stand-in device's file holds nothing open */
	public void disposeOfRemoteFile(Object file) {
	}

	/** @return the path of the user's home folder on the device */
	public Object getRemoteRoot() throws WrapperException {
		try {
			return session.getDevice().home(session.getUser());
		} catch (IllegalStateException e) {
			throw new WrapperException(e.getMessage());
		}
	}

	public Object createFileCopier(String localFile, String remotePath) {
		return new FileCopier(new File(localFile), (File) getRemoteFile(remotePath));
	}
}
