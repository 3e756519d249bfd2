/*
 * Stand-in for the device-management API's installer of PQI packages on a stand-in device (see
 * com.pcube.management.framework.rpc.StandInDevice): the package uploaded as upgrade/<name>.pd0 in
 * the user's home folder is extracted under /apps/install/<name>, its modules are registered in the
 * device's state, and an activation records lastActivatedDate there and may restart the
 * management, which then refuses logins for a while.
 */
package com.pcube.management.framework.upgrade;

import com.pcube.apps.common.util.FileUtils;
import com.pcube.management.framework.client.SessionObject;
import com.pcube.management.framework.rpc.RpcSessionObjectImpl;
import com.pcube.management.framework.rpc.StandInDevice;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

public class InstallExecutorMBeanProxy {

	private static final long MANAGEMENT_RESTART_MILLIS = 10000;

	private final RpcSessionObjectImpl session;

	/** the result of each module's registration, by its entry */
	private final HashMap registration = new HashMap();

	private InstallExecutorMBeanProxy(RpcSessionObjectImpl session) {
		this.session = session;
	}

	public static InstallExecutorMBeanProxy createInstallExecutorProxy(SessionObject session) {
		return new InstallExecutorMBeanProxy((RpcSessionObjectImpl) session);
	}

	private File packageFile(String packageName) {
		return session.getDevice().file(session.getUser(), "upgrade/" + packageName + ".pd0");
	}

	private File installDir(String packageName) {
		return session.getDevice().file(session.getUser(), "/apps/install/" + packageName);
	}

	public void extractDevicePackage(String packageName) throws IOException {
		FileUtils.unzipToDir(packageFile(packageName), installDir(packageName).getPath());
	}

	public void registerPackageModules(String packageName) throws IOException {
		StandInDevice device = session.getDevice();
		String[] modules = DevicePackageReader.createDevicePackageObject(
				packageFile(packageName)).getModules();
		Properties state = device.state();
		registration.clear();
		for (int i = 0; i < modules.length; i++) {
			HashMap result = new HashMap();
			boolean found = new File(installDir(packageName), modules[i]).isFile();
			result.put("success", Boolean.valueOf(found));
			if (found) {
				state.setProperty("module." + modules[i], packageName);
			} else {
				result.put("message", "the module is missing from the package");
			}
			registration.put(InstallConstantsUtil.MODULE_ENTRY_PREFIX + modules[i], result);
		}
		device.saveState(state);
	}

	/**
	 * @return "success", true when every module registered, and the result of each module
	 */
	public HashMap canActivateInstall(String packageName) {
		HashMap result = new HashMap(registration);
		boolean success = !registration.isEmpty();
		for (Iterator i = registration.values().iterator(); i.hasNext();) {
			success &= Boolean.TRUE.equals(((HashMap) i.next()).get("success"));
		}
		result.put("success", Boolean.valueOf(success));
		return result;
	}

	public HashMap activateInstall(String packageName, boolean restartManagement)
			throws IOException {
		HashMap result = canActivateInstall(packageName);
		if (Boolean.TRUE.equals(result.get("success"))) {
			StandInDevice device = session.getDevice();
			Properties state = device.state();
			state.setProperty("lastActivatedDate", new Date().toString());
			if (restartManagement) {
				state.setProperty("managementUpAt", String.valueOf(System.currentTimeMillis()
						+ MANAGEMENT_RESTART_MILLIS));
			}
			device.saveState(state);
		}
		return result;
	}
}
