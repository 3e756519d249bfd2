/*
 * Installs a PQI package on a device through an already open management session, reporting each
 * step to an optional Eclipse progress monitor and to the console. run first reads an
 * install-executor attribute, then runPqi checks the package against the device's platform and OS
 * version, uploads it, and drives extraction, module registration, an activation check and
 * activation. On SCE8000 platforms run then waits for the management agent to restart, and for SCE
 * devices it hands any upgrade.jar inside the package to the upgrade API. Failures set
 * errorMessage and return false instead of throwing. cleanup deletes the uploaded file only if the
 * upload finished, then logs out the session.
 */
package com.cisco.scasbb.client.ui.policy_contribution.utilities;

import com.cisco.scasbb.client.ui.console.ConsolePlugin;
import com.pcube.apps.common.util.FileUtils;
import com.pcube.apps.engage.UpgradeApiUtils;
import com.pcube.apps.engage.policy.SePlatformData;
import com.pcube.management.api.Exceptions;
import com.pcube.management.common.MBeanNames;
import com.pcube.management.framework.client.SessionObject;
import com.pcube.management.framework.upgrade.DevicePackageReader;
import com.pcube.management.framework.upgrade.InstallConstantsUtil;
import com.pcube.management.framework.upgrade.InstallExecutorMBeanProxy;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.apache.log4j.Category;
import org.eclipse.core.runtime.IProgressMonitor;

public class PqiInstaller {
	@Override
	public String toString() {
		return super.toString();
	}

	private static Category logcat = Category.getInstance(PqiInstaller.class);
	/**
	 * Placeholder remote path. runPqi replaces it with "upgrade//<application name>.pd0" before
	 * uploading, and cleanup deletes whatever path it holds once isPqiInDevice is set.
	 */
	String pqiFileInDevice = "my.pqi";
	String host;
	String taskName;
	String username;
	String password;
	SessionObject session;
	/**
	 * Set only after the upload returns, so cleanup skips the remote delete when the run failed
	 * before or during the upload.
	 */
	boolean isPqiInDevice;
	protected String errorMessage = null;

	IProgressMonitor monitor = null;
	boolean isSce;
	/**
	 * Filled by runPqi from the session. It stays null if that lookup fails, and then both
	 * activation and the post-install wait treat the device as not an SCE8000.
	 */
	String platform;

	public PqiInstaller(String taskName, IProgressMonitor monitor, String ip,
			boolean isSce, SessionObject session, String username, String password) {
		this.isSce = isSce;
		host = ip;
		this.session = session;
		this.monitor = monitor;
		isPqiInDevice = false;
		this.taskName = taskName;
		this.username = username;
		this.password = password;

	}

	private String getName() {
		return taskName; 
	}

	public boolean init() {
		return true;
	}

	public void cleanup()
	{
		if (isPqiInDevice)
		{
			updateMonitor("Deleting PQI file from element",1); 
			ActionUtilities.deleteRemoteFile(pqiFileInDevice, host, session);
		}
		
		updateMonitor("Disconnecting from element",1); 
		if (session != null) {
			session.logout();
		}
	}
	/**
	 * Each call advances the monitor by steps. It also echoes the message, prefixed with the task
	 * name, to the console even when no monitor was given.
	 */
	protected void updateMonitor(String msg,int steps)
	{
		if (monitor != null)
		{
			monitor.subTask(msg);
			monitor.worked(steps);
		}
		ConsolePlugin.getDefault().writeInfoMessageToConsole(this.getName() + ": " + msg);

	}
	public boolean run(String filename)
	{
		try
		{
			// The value is only logged. The read makes run stop with an error message if the
			// install executor cannot be reached, before anything is uploaded.
			Object lastActivatedDate = session.getAttribute(MBeanNames.INSTASLL_EXECUTOR, "lastActivatedDate");
			logcat.info("INSTASLL_EXECUTOR.lastActivatedDate=" + lastActivatedDate);
		}
		catch (Exception e)
		{
			errorMessage="Failed to get last installed attribute - " + e.getMessage();
			return false;
		}
		updateMonitor("Run PQI Installer",1); 
		try
		{
			if (!runPqi(filename)) // Adding PQI file to SCE
			{
			
				return false;
			}
		}
		catch (Exception e)
		{
			Throwable root = Exceptions.getRoot(e);

			logcat.error("Failed to run PQI install", e);
			if (root!= null)
				logcat.error("root:",root);
			// Prefers the innermost cause's message. For example, a wrapped exception whose root
			// says "Connection refused" yields "...configuration (Connection refused)".
			String message = (root!= null && root.getMessage() != null) ? root.getMessage() : e.getMessage();
			errorMessage = "Please check the device's version, status, connectivity and configuration (" + message + ")";
			return false;
		}

		// wait for the management to restart
		if("SCE8000".equalsIgnoreCase(platform))
		{
			updateMonitor("Done installing PQI, waiting for management to restart",2); 
			// The default-port overload sleeps 30 seconds first, then retries a login every 10
			// seconds for up to 10 minutes.
			boolean managementUp = ActionUtilities.waitForManagementUp(host, username, password); 
			if (!managementUp)
			{
				errorMessage = "Failed to update software - The management in the element is not coming up. Please check SCE"; 
				return false;
			}
			updateMonitor("Management is up",1); 

		}
		else 
		{
			updateMonitor("Done installing PQI",2);
		}

		if (isSce)
		{
			try
			{
				setUpgradeJar(filename);
			}
			catch (IOException e)
			{
				Throwable root = Exceptions.getRoot(e);
				logcat.error("Failed to set DPI Upgrade",e);
				if (root != null)
					logcat.error("root:",root);
				errorMessage ="Failed to set DPI Upgrade";
				return false;

			}
		}

		return true;

	}
	private void setUpgradeJar(String filename) throws IOException
	{
		// Extract Files to temporary directory
		File tmpZipDir = FileUtils.createTemporaryDirectory();
		// The package is opened as a zip archive. The first file whose name ends in "upgrade.jar"
		// goes to the upgrade API, and a package without one is not treated as an error.
		FileUtils.unzipToDir(new File (filename), tmpZipDir.getAbsolutePath());
		

		File jar = FileUtils.getFirstFileWithSuffix(tmpZipDir, "upgrade.jar");
		if (jar != null && jar.exists()) {
			UpgradeApiUtils.setUpgradeDpiJarFile(jar);
		}		
		else
		{
			logcat.info("PQI file does not contain upgrade jar");
		}
	}
	private boolean runPqi(String fileName) throws Exception {

		InstallExecutorMBeanProxy installApi = InstallExecutorMBeanProxy.createInstallExecutorProxy(session);

        try {
            platform = SePlatformData.getPlatformDataFromSessionObject(session);
        } catch (Exception e) {
            // left null: the steps below then take the device as not an SCE8000
            logcat.info("Unable to Retrieve Platform Type"+e);
        }

		File pqiFile = new File(fileName);
		String packageName  = getPackageName(pqiFile);
		// For example, the application name "app", which is also getPackageName's fallback, gives
		// "upgrade//app.pd0".
		pqiFileInDevice = "upgrade//" + packageName+".pd0";

		// Both checks throw on a mismatch before the upload. run then reports it through its catch
		// branch, and isPqiInDevice stays false.
		ActionUtilities.checkPackageMatchesDevice(pqiFile, session);

		ActionUtilities.checkPqiVersionMatchesScosVersion(pqiFile, session);

		updateMonitor("Saving the PQI file ",1); 

		// upload the PQI file to the device
		ActionUtilities.uploadFileToDevice(session, pqiFile, pqiFileInDevice, isSce);
		isPqiInDevice=true;

		updateMonitor("Extracting installation files",1); 

		// extract the uploaded package
		installApi.extractDevicePackage(packageName);

		updateMonitor("Registering installation files",1); 

		// register the package modules
		installApi.registerPackageModules(packageName);

		updateMonitor("Verifying installation is allowed",1); 

		// check if activation is possible
		HashMap result = installApi.canActivateInstall(packageName);
		if (!checkResults(result, true)) {
			return false;
		}

		updateMonitor("Activating installation files",1); 

		// activate package
        if ("SCE8000".equalsIgnoreCase(platform)) {
    		// The true flag is passed only for SCE8000 platforms, the same case in which run later
    		// waits for the management restart.
    		result = installApi.activateInstall(packageName, true);
		} else {
    		result = installApi.activateInstall(packageName, false);
		}
		if (! checkResults(result, true)) 
		{
			return false;
		}

		return true;
	}
	private String getPackageName(File pqiFile)
	{
		try
		{
			DevicePackageReader reader = DevicePackageReader.createDevicePackageObject(pqiFile);
			return reader.getApplicationName();
		}
		catch (Exception ex)
		{
			logcat.error("Failed to read application name", ex);
		}
		// Fallback name used when the package metadata cannot be read, so the upload path is still
		// well formed.
		return "app";
	}
	/**
	 * Returns true only when the top-level "success" entry is true, and a missing entry counts as
	 * failure. On failure with printErrors set, each module entry whose own "success" is false
	 * overwrites errorMessage, so only the last failing module in key iteration order is reported.
	 */
	private boolean checkResults(HashMap result, boolean printErrors) {
		String[] moduleEntries = (String[]) result.keySet().toArray(new String[0]);
		Boolean allSuccess = (Boolean) result.get("success");
		if (allSuccess == null) {
			return false;
		}
		if (allSuccess) {
			return true;
		} else {
			if (printErrors) {
				// print an error for each failed module
				for (int i=0; i<moduleEntries.length; i++) {
					if (InstallConstantsUtil.isModuleEntry(moduleEntries[i])) {
						HashMap moduleResult = (HashMap) result.get(moduleEntries[i]);
						Boolean success = (Boolean) moduleResult.get("success");
						if (success != null && ! success.booleanValue()) {
							errorMessage = "Failed to register module " + InstallConstantsUtil.prepareModuleFromEntry(moduleEntries[i]) + ": " + moduleResult.get("message");

						}
					}
				}
				return false;
			} else {
				return false;
			}
		}
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}
}
