package com.cisco.scasbb.client.ui.policy_contribution.utilities;

import com.cisco.scasbb.client.ui.netnav.site_xml.Device;
import com.cisco.scasbb.client.ui.netnav.site_xml.PasswordAction;
import com.cisco.scasbb.client.ui.policy_contribution.PolicyContribPlugin;
import com.pcube.apps.common.util.FileUtils;
import com.pcube.apps.engage.Connection;
import com.pcube.apps.engage.management.Utilities;
import com.pcube.apps.engage.policy.ConsolePreferences;
import com.pcube.apps.engage.policy.SePlatformData;
import com.pcube.management.api.FileAndStreamApiFactory;
import com.pcube.management.api.FileAndStreamOperationsApi;
import com.pcube.management.api.LoginApi;
import com.pcube.management.api.LoginApiFactory;
import com.pcube.management.common.MBeanNames;
import com.pcube.management.common.Properties;
import com.pcube.management.common.WrapperException;
import com.pcube.management.framework.client.SessionObject;
import com.pcube.management.framework.fsmanager.FileCopier;
import com.pcube.management.framework.rpc.RpcSessionObjectImpl;
import com.pcube.management.framework.upgrade.DevicePackageReader;
import com.pcube.management.tools.ftpclient.net.ftp.FTPException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.URL;

import org.apache.log4j.Category;

/**
 * Static helpers for device sessions, remote file transfer, admin password checks and waiting for
 * a device's management to come back after an install.
 */
public final class ActionUtilities {

	private static Category logcat = Category
			.getInstance(ActionUtilities.class);

	/**
	 * Built once when the class loads; stays null if engage.ini cannot be read, and every caller
	 * then falls back to its built-in default port.
	 */
	static ConsolePreferences consolePreferences = createConsolePreferences();

	private static ConsolePreferences createConsolePreferences() {
		Properties preferences = new Properties();
		try {
			URL url = PolicyContribPlugin.getDefault().getBundle().getEntry(
					"/config/engage.ini");
			InputStream in = url.openStream();
			preferences.load(in);
			in.close();
		} catch (IOException e) {
			logcat.error(
					"Failed to load engage.ini for Console preferences", e);
			// A null here makes the session helpers use 14374 or 14375 instead of a per-device
			// port from the preferences.
			return null;
		}
		return new ConsolePreferences(preferences);

	}

	private static final String DEFAULT_RPC_PORT_STR = "14374";
	private static final int CM_RPC_PORT = 14375;
	private static final String CM_RPC_PORT_STR = "14375";

	private static final int MILLISEC_1_SECOND = 1000;

	private static final int MILLISEC_MINUTE = MILLISEC_1_SECOND * 60;

	/** the timeout in millisecs to wait for management to restart */
	private static final int MILLISEC_TIMEOUT_MGMT_AGENT_STARTUP = MILLISEC_MINUTE * 10;

	/** time to wait initially before starting to test the management */
	private static final int MILLISEC_INITIAL_MGMT_AGENT_STARTUP_DELAY = MILLISEC_1_SECOND * 30;

	/** when testing if management is up, time to wait between each test */
	private static final int MILLISEC_PERIODIC_MGMT_AGENT_STARTUP_DELAY = MILLISEC_1_SECOND * 10;

	/**
	 * Checks that a PQI package is made for the device's platform
	 * 
	 * @param pqiFile
	 *            The PQI package
	 * @param session
	 *            The SessionObject to the device
	 * @throws Exception
	 *             when the package is made for another platform
	 */
	public static void checkPackageMatchesDevice(File pqiFile,
			SessionObject session) throws Exception {
		String packagePlatform = DevicePackageReader.createDevicePackageObject(
				pqiFile).getPlatform();
		String devicePlatform = SePlatformData
				.getPlatformDataFromSessionObject(session);
		if (!devicePlatform.equalsIgnoreCase(packagePlatform)) {
			throw new RuntimeException("The PQI file is made for "
					+ packagePlatform + " devices, and the device is a "
					+ devicePlatform);
		}
	}

	/**
	 * Checks that a PQI package is made for the device's OS version
	 * 
	 * @param pqiFile
	 *            The PQI package
	 * @param session
	 *            The SessionObject to the device
	 * @throws Exception
	 *             when the package is made for another OS version
	 */
	public static void checkPqiVersionMatchesScosVersion(File pqiFile,
			SessionObject session) throws Exception {
		String packageVersion = DevicePackageReader.createDevicePackageObject(
				pqiFile).getOsVersion();
		String deviceVersion = SePlatformData
				.getScosVersionFromSessionObject(session);
		if (!deviceVersion.equals(packageVersion)) {
			throw new RuntimeException("The PQI file is made for OS version "
					+ packageVersion + ", and the device runs version "
					+ deviceVersion);
		}
	}

	/**
	 * Deletes a directory including all its content (recursively)
	 * 
	 * @param directory
	 *            The directory to be deleted
	 */
	public static void deleteDirectory(File directory) {
		if (directory == null || !directory.isDirectory())
			return;
		File file = null;
		String[] files = directory.list();
		for (int i = 0; files != null && i < files.length; i++) {
			// Builds each child path from the parent so the recursion sees full paths, not bare
			// names from list().
			file = new File(directory + File.separator + files[i]);
			if (file.exists()) {
				if (file.isDirectory())
					deleteDirectory(file);
				else
					file.delete();
			}
		}
		// Runs after the children are removed, because File.delete() fails on a directory that
		// still has content.
		directory.delete();
	}

	/**
	 * Deletes a remote file
	 * 
	 * @param path
	 *            the file to delete
	 * @param ip
	 * @return true if the deletion succeeded
	 */
	public static boolean deleteRemoteFile(String path, String ip,
			SessionObject session) {
		boolean result = false; // failed
		try {
			FileAndStreamOperationsApi fileApi = FileAndStreamApiFactory
					.createApi(session);

			File f = (File) fileApi.getRemoteFile(path);
			// The result is judged by exists() afterwards, not by the return value of delete(), so
			// a file already gone also counts as success.
			f.delete();
			result = !f.exists();
			// Runs only when the delete step did not throw; after an exception the remote file is
			// not disposed of.
			fileApi.disposeOfRemoteFile(f);

		} catch (Exception e) {
			logcat.error("Failed to delete remote file", e);
		}
		return result;
	}

	/**
	 * Download a file from the device
	 * 
	 * @param session
	 *            The SessionObject to the remote device
	 * @param localFile
	 *            The local (device) file
	 * @param remoteFileRelativePath
	 *            The remote file path (relative) to the remote home directory
	 * @throws Exception
	 */
	public static void downloadFileFromDevice(SessionObject session,
			String localFile, String remoteFileRelativePath) throws Exception {
		saveFile(session, localFile, remoteFileRelativePath, false);
	}

	/**
	 * Create a SessionObject to the CM device
	 * 
	 * @param sessionName
	 * @param ip
	 * @param userName
	 * @param password
	 * @return The SessionObject
	 * @throws Exception
	 */

	public static SessionObject getCMSessionObject(String sessionName,
			String ip, String userName, String password) throws Exception {

		// The CM listens on 14375, one above the default RPC port used by the other session
		// helpers.
		int deviceRpcPort = CM_RPC_PORT;

		if (consolePreferences != null) {
			deviceRpcPort = consolePreferences.getDeviceRpcPort(ip,
					CM_RPC_PORT_STR);
		}

		LoginApi loginApi = LoginApiFactory.createLoginApi();
		return loginApi.loginRpc(sessionName, ip, deviceRpcPort,
				userName, password, 10L);// inactivity limit
	}

	/**
	 * Create a SessionObject on the default RPC port
	 * 
	 * @param sessionName
	 * @param ip
	 * @param username
	 * @param password
	 * @return
	 * @throws Exception
	 */
	public static SessionObject getSessionObject(String sessionName,
			String ip, String username, String password) throws Exception {

		int deviceRpcPort = Integer.parseInt(DEFAULT_RPC_PORT_STR);

		if (consolePreferences != null) {
			deviceRpcPort = consolePreferences.getDeviceRpcPort(ip,
					DEFAULT_RPC_PORT_STR);
		}

		LoginApi loginApi = LoginApiFactory.createLoginApi();
		return loginApi.loginRpc(sessionName, ip, deviceRpcPort,
				username, password, 10L);// inactivity
		// limit
	}

	 /**
		 * Create a SessionObject on the given RPC port
		 * @param sessionName
		 * @param ip
		 * @param username
		 * @param password
		 * @param prpcPort
		 * @return 
		 * @throws Exception
		 */
	public static SessionObject getSessionObject(String sessionName, String ip,
			String username, String password,String prpcPort) throws Exception

	{	
		
		// A non-numeric port string throws NumberFormatException before any login is tried.
		int devicePRPCPort = Integer.parseInt(prpcPort);	

		LoginApi loginApi = LoginApiFactory.createLoginApi();
		return loginApi.loginRpc(sessionName, ip, devicePRPCPort, username, password, 10L);//inactivity limit
	}

	/**
	 * Create a SessionObject on the default RPC port with the given client
	 * death timeout
	 * 
	 * @param sessionName
	 * @param ip
	 * @param username
	 * @param password
	 * @param sessionTimeoutInMill
	 * @return 
	 * @throws Exception
	 */
	public static SessionObject getSessionObject(String sessionName, String ip,
			String username, String password, long sessionTimeoutInMill)
			throws Exception {

		Properties props = new Properties();
		props.setProperty("prpc.client.death.timeout", Long
				.toString(sessionTimeoutInMill));

		int deviceRpcPort = Integer.parseInt(DEFAULT_RPC_PORT_STR);

		if (consolePreferences != null) {
			deviceRpcPort = consolePreferences.getDeviceRpcPort(ip,
					DEFAULT_RPC_PORT_STR);
		}
		// Builds the session directly instead of going through LoginApi, so the client death
		// timeout can be passed in the properties.
		return new RpcSessionObjectImpl(sessionName, ip, deviceRpcPort,
				600000L, false, true, false, props, false, username, password,
				10L);
	}

	/**
	 * Create a SessionObject on the given RPC port with the given client
	 * death timeout
	 * 
	 * @param sessionName
	 * @param ip
	 * @param username
	 * @param password
	 * @param prpcPort
	 * @param sessionTimeoutInMill
	 * @return 
	 * @throws Exception
	 */
	public static SessionObject getSessionObject(String sessionName, String ip,
			String username, String password, String prpcPort,
			long sessionTimeoutInMill) throws Exception {

		Properties props = new Properties();
		props.setProperty("prpc.client.death.timeout", Long
				.toString(sessionTimeoutInMill));

		int devicePRPCPort = Integer.parseInt(prpcPort);

		return new RpcSessionObjectImpl(sessionName, ip, devicePRPCPort,
				600000L, false, true, false, props, false, username, password,
				10L);
	}

	/**
	 * Unzip a zip file to a directory
	 * 
	 * @param sourceZipFile
	 *            The zip file
	 * @param destinationDirectory
	 *            The destination directory
	 * @throws IOException
	 */
	public static void unzip(final File sourceZipFile,
			final String destinationDirectory) throws IOException {
		FileUtils.unzipToDir(sourceZipFile, destinationDirectory);
	}

	/**
	 * upload a file to the remote device
	 * 
	 * @param session
	 *            The SessionObject to the remote device
	 * @param localFile
	 *            The local (device) file
	 * @param remoteFileRelativePath
	 *            The remote file path (relative) to the remote home directory
	 * @param isSce
	 *            Indicates whether the target device is a SCE or not
	 * @throws Exception
	 */
	
	public static void uploadFileToDevice(SessionObject session,
			File localFile, String remoteFileRelativePath, boolean isSce)
			throws Exception {
		if (isSce) {
			// take the remote root dir (userDir) of the SE
			String userDir;
			try {
				userDir = FileAndStreamApiFactory.createApi(session)
						.getRemoteRoot().toString();
			} catch (WrapperException e) {
				// When the remote root cannot be read, the upload goes under "/", so a relative
				// path such as "upgrade//app.pd0" becomes "//upgrade//app.pd0".
				userDir= "/";
			}
			logcat.debug("userDir=" + userDir);
			Utilities.copyLocalToDeviceRMI(session, localFile.getAbsolutePath(),
					userDir + '/' + remoteFileRelativePath);
		} else {
			saveFile(session, localFile.getCanonicalPath(),
					remoteFileRelativePath, true);
		}
	}

	/**
	 * Connect to the CM device using the provided password
	 * 
	 * @param device
	 * @param password
	 * @param ip
	 * @return true if the connection succeeds
	 * @throws Exception
	 */
	public static boolean validateAdminPasswordInCM(Device device, String ip,
			String password) throws Exception {
		try {
			Connection con = new Connection(null);
			// The CM check signs in as "scmscm"; any failure marks that stored password invalid
			// before the exception is rethrown.
			con.authenticate(ip, "name=RmiConnectorServer:EMS", "scmscm",
					password);

		} catch (FTPException e) {
			// An FTP failure is reported apart from a wrong password, yet the password is still
			// invalidated.
			logcat.error(e, e);
			PasswordAction.invalidateDevicePassword(device, "scmscm", password);
			throw new RuntimeException(
					"Password validation failed: FTP server is not available");
		} catch (Exception e) {
			logcat.error(e, e);
			PasswordAction.invalidateDevicePassword(device, "scmscm", password);
			throw new RuntimeException("Password validation failed: wrong password");

		}
		return true;
	}

	/**
	 * Connect to the SE device using the provided password
	 * 
	 * @param device
	 * @param password
	 * @param ip
	 * @return true if the connection succeeds
	 * @throws Exception
	 */
	public static boolean validateAdminPasswordInSe(Device device, String ip,
			String password) throws Exception {
		SessionObject session = null;
		boolean result = false; // failed
		try {
			// connect to the device using RPC
			try {
				// Uses the default-port helper, so the port comes from engage.ini when it is
				// loaded, otherwise 14374.
				session = ActionUtilities.getSessionObject("password-validate",
						ip, "admin", password);
			} catch (Exception e) {
				PasswordAction.invalidateDevicePassword(device, "admin",
						password);
				throw new RuntimeException("Failed to connect to SCE: "
						+ e.getMessage());
			}

			// check password
			try {
				String methodName = "PSWD_CheckPassword";
				Object[] arguments = new Object[2];
				// 10 is a constant to pass to the PSWD_CheckPassword
				arguments[0] = new Integer(10);
				arguments[1] = password;
				String[] signature = { Integer.class.getName(),
						String.class.getName() };
				session.invoke(MBeanNames.FUNCTIONALITY, methodName, arguments,
						signature);
				// the PSWD_CheckPassword returns void, no need to get returned
				// value

				result = true;
			} catch (Exception e) {
				PasswordAction.invalidateDevicePassword(device, "admin",
						password);
				// Any failure of the check call counts as a wrong password; the cause is not
				// passed into the new exception.
				throw new RuntimeException("Password validation failed: wrong password");

			}

		} finally {
			// Runs on every path, including after the RuntimeExceptions above, so the RPC session
			// is always closed once opened.
			if (session != null) {
				session.logout();
			}
		}

		return result;

	}

	/**
	 * Connect to the SM device using the provided password
	 * 
	 * @param device
	 * @param password
	 * @param ip
	 * @return true if the connection succeeds
	 * @throws Exception
	 */
	public static boolean validateAdminPasswordInSM(Device device, String ip,
			String password) throws Exception {
		try {
			Connection con = new Connection(null);
			con.authenticate(ip, "name=RmiConnectorServer:EMS", "pcube",
					password);
		} catch (ConnectException e) {
			logcat.error("Failed to authenticate password due to a connection exception", e);
			// a connect exception is reported as the device not being an SM;
			// the password is not invalidated in this case
			throw new RuntimeException("Failed to connect to SM: the device is not an SM");
		} catch (FTPException e) {
			logcat.error("Failed to authenticate password", e);
			PasswordAction.invalidateDevicePassword(device, "pcube", password);
			throw new RuntimeException("Password validation failed: FTP server is not available");
		} catch (Exception e) {
			logcat.error("Failed to authenticate password", e);
			PasswordAction.invalidateDevicePassword(device, "pcube", password);
			throw new RuntimeException("Password validation failed: wrong password");
		}
		return true;
	}

	/**
	 * Return once the management in the device is up. The wait times out after the amount of time specified in MILLISEC_TIMEOUT_MGMT_AGENT_STARTUP.
	 * Sleeps for 30 sec before the first attempt.
	 * 
	 * @param host
	 * @param user
	 * @param password
	 * @return
	 */
	public static boolean waitForManagementUp(String host, String user,
			String password) {

		// The first login try happens at least 30 s after the call, and the 10-minute limit starts
		// only after this delay, so the wait can last about 10.5 minutes.
		delay(MILLISEC_INITIAL_MGMT_AGENT_STARTUP_DELAY);
		boolean managementUp = false;

		long maxManagementTime = System.currentTimeMillis()
				+ MILLISEC_TIMEOUT_MGMT_AGENT_STARTUP;
		// While the management is not up and the timeout has not been exceeded
		while ((managementUp == false)
				&& (System.currentTimeMillis() < maxManagementTime)
				&& !Thread.currentThread().isInterrupted()) {
			try {
				LoginApi loginApi = LoginApiFactory.createLoginApi();
				SessionObject session = loginApi.loginRpc("mngwait",host, user, password, 10L);//inactivity limit;
						
				// A null session loops again straight away with no delay, so the loop retries
				// without pausing until the deadline passes.
				if (session == null) {
					continue;
				}
				session.logout();
				managementUp = true;
			} catch (Exception e) {
				// wait before the next attempt
				delay(MILLISEC_PERIODIC_MGMT_AGENT_STARTUP_DELAY);
			}
		}
		return managementUp;
	}

	
	/**
	 * Return once the management in the device is up
	 * The wait times out after the amount of time specified in MILLISEC_TIMEOUT_MGMT_AGENT_STARTUP.
	 * Sleeps for 30 sec before the first attempt.
	 * @param host
	 * @param user
	 * @param password
	 * @param prpcPort
	 * @return
	 */
	public static boolean waitForManagementUp(String host, String user,
			String password, int prpcPort) 
	{

		delay(MILLISEC_INITIAL_MGMT_AGENT_STARTUP_DELAY);
		boolean managementUp = false;

		long maxManagementTime = System.currentTimeMillis()
				+ MILLISEC_TIMEOUT_MGMT_AGENT_STARTUP;
		// While the management is not up and the timeout has not been exceeded
		while ( (managementUp == false)
				&& (System.currentTimeMillis() < maxManagementTime)
				&& !Thread.currentThread().isInterrupted()) 
		{
			try {
				LoginApi loginApi = LoginApiFactory.createLoginApi();
				SessionObject session = loginApi.loginRpc("mngwait",	host, prpcPort, user, password, 10L); //inactivity limit;
				if (session == null) {
					continue;
				}
				
				session.logout();
				managementUp = true;

			} catch (Exception e) {
				// wait before the next attempt
				delay(MILLISEC_PERIODIC_MGMT_AGENT_STARTUP_DELAY);
			}
		}
		return managementUp;

	}
	
	/**
	 * An interrupt is logged and the interrupt flag restored, so the wait loops stop.
	 */
	private static void delay(int millisecDuration) {
		try {
			Thread.sleep(millisecDuration);
		} 
		catch (InterruptedException ex) {
			logcat.warn(ex, ex);
			Thread.currentThread().interrupt();
		}
	}
	
	
	/**
	 * This is the private save function for file transfers
	 * @param session
	 * @param localFile
	 * @param remoteFileRelativePath
	 * @param upload
	 * @throws Exception
	 */
	private static void saveFile(SessionObject session, String localFile,
			String remoteFileRelativePath, boolean upload) throws Exception {

		FileAndStreamOperationsApi api = FileAndStreamApiFactory
				.createApi(session);
		// The same copier handles both directions; the flag passed in picks upload or download.
		FileCopier fileCopier = (FileCopier) api.createFileCopier(localFile,
				remoteFileRelativePath);

		if (upload) {
			fileCopier.upload(true);
		} else {
			fileCopier.download(true);
		}
	}
	
	public static String getDeviceDisplayName(Device device) {
		StringBuilder sb = new StringBuilder();
		sb.append('\"');
		// Gives a quoted label such as "\"name [address]\"" for messages; the device and its
		// address must not be null.
		sb.append(device.getName()).append(" [").append(device.getAddress().toString()).append("]");
		sb.append('\"');
		return sb.toString();
	}


	/**
	 * Hide constructor (this is a utility class)
	 */
	private ActionUtilities() {
		// this constructor exists to hide the default constructor
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
