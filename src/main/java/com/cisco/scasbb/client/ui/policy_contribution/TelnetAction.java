/*
 * Opens a telnet session to the first selected device by building a Windows command line and
 * starting it as a separate process. The constructor loads a properties resource that maps known
 * client names to argument prefixes. runWithEvent reads the configured external client path from
 * plugin preferences and takes the prefix of the first known name found in that path. It then
 * picks between the built-in telnet and the external client, and between the sysnative and plain
 * cmd.exe forms. The selection comes from selectionChanged for menu use, or from
 * DeviceOnlineStatus when execute runs as a command handler.
 */
package com.cisco.scasbb.client.ui.policy_contribution;

import com.cisco.scasbb.client.ui.console.ConsolePlugin;
import com.cisco.scasbb.client.ui.netnav.site_xml.Device;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.GuiUtils;
import com.cisco.scasbb.client.ui.policy_contribution.dialogs.DeviceOnlineStatus;
import com.cisco.scasbb.client.ui.policy_contribution.preferences.TelnetPref;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Category;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.actions.ActionDelegate;

public class TelnetAction extends ActionDelegate implements IHandler {

	private final static String ERROR_TITLE = "Telnet Action Error";
	private static Category logcat = Category.getInstance(TelnetAction.class
			.getName());
	private ISelection selection;
	private Properties messages;
	private String customTelnetClientExecutablePath = null;
	private String customTelnetClientCommandLineArgs = null;
	/**
	 * Names are searched for in the configured path in list order, and the first match wins; each
	 * name is also the property key for its argument prefix.
	 */
	private ArrayList<String> validTelnetClient = new ArrayList<String>();

	public TelnetAction() {
		messages = new Properties();
		InputStream msgStream = null;
		try {
			logcat.info("Reading External Telnet client Property file");
			// The resource name is resolved relative to this class's package.
			msgStream = (this.getClass()).getResourceAsStream("telnetcmd.properties");
			messages.load(msgStream);
			// The names are added only after the load succeeds; a failed load throws
			// RuntimeException, so the action cannot be constructed.
			validTelnetClient.add("SecureCRT");
			validTelnetClient.add("putty");
			msgStream.close();
		}  catch (IOException e) {
			logcat.info("IO Exception during the property file read");
			throw new RuntimeException(e);
		}
	}


	@Override
	public void addHandlerListener(IHandlerListener handlerListener) {
	}

	@Override
	public void runWithEvent(IAction action, Event event) {
		// The cast relies on selectionChanged storing only structured selections, or on execute
		// supplying one.
		Iterator selectionIterator = ((IStructuredSelection) selection)
				.iterator();
		List deviceList = getSelectedDeviceList(selectionIterator);
		// Only the first device is used.
		if (deviceList.isEmpty()) {
			displayError(ERROR_TITLE, "Cannot open telnet - there is no device selected", null);
			return;
		}
		Device device = (Device) deviceList.get(0);
		String deviceIp = device.getAddress().getAddress();
		if (!isHostAddress(deviceIp)) {
			displayError(ERROR_TITLE, "Invalid device address: " + deviceIp, null);
			return;
		}
		String command = "";
		// Read on every run, so a changed preference takes effect on the next click.
		customTelnetClientExecutablePath = PolicyContribPlugin.getDefault().getPluginPreferences().getString(TelnetPref.EXTERNAL_TELNET_CLIENT_PATH);
		// Reset so that arguments from an earlier run are not reused when no known client name
		// matches this time.
		customTelnetClientCommandLineArgs = "";
		for(int i= 0;i<validTelnetClient.size();i++)
		{
			if(containsIgnoreCase(customTelnetClientExecutablePath,validTelnetClient.get(i)))
			{
				// The property value is appended directly before the address, so it must end with
				// any separator it needs. If no client name matches, no arguments are put before it.
				customTelnetClientCommandLineArgs = messages.getProperty(validTelnetClient.get(i));
				break;
			}
		}

		// On 64-bit Windows a 32-bit JVM sees a redirected System32; %WINDIR%\sysnative reaches
		// the native cmd.exe, where telnet is found.
		if (is64BitOs()) {
			logcat.info("Executing cmd.exe for 64 bit OS");
			if(customTelnetClientExecutablePath.trim().length()==0)
			{
				 command = new StringBuilder("cmd /c start %WINDIR%\\sysnative\\cmd.exe /C \"telnet ").append(deviceIp).append("\"").toString();
			}
			else
			{
				command = new StringBuilder("cmd /c %WINDIR%\\sysnative\\cmd.exe /C \"\"").append(customTelnetClientExecutablePath).append("\" ").append(customTelnetClientCommandLineArgs).append(deviceIp).append("\"").toString();

			}
		} else {
			logcat.info("Executing cmd.exe for 32 bit OS");
			if(customTelnetClientExecutablePath.trim().length()==0)
			{
				command = new StringBuilder("cmd /c start cmd.exe /C \"telnet ").append(deviceIp).append("\"").toString();
			}
			else
			{
				command = new StringBuilder("cmd /c cmd.exe /C \"\"").append(customTelnetClientExecutablePath).append("\" ").append(customTelnetClientCommandLineArgs).append(deviceIp).append("\"").toString();
			}
		}

		try {
			// exec(String) splits the command on whitespace; the quoting above is read by cmd.exe,
			// not by Java.
			Runtime.getRuntime().exec(command);

		} catch (IOException iox) {
			displayError(ERROR_TITLE, iox.getMessage(), iox);
			logcat.error(iox);
			iox.printStackTrace();
		} catch (Exception e) {
			displayError(ERROR_TITLE, e.getMessage(), e);
			logcat.error(e);
			e.printStackTrace();
	  	}
	}

	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The handler path has no action or event, so it fetches the selection itself and passes
		// nulls, which runWithEvent does not read.
		selection = DeviceOnlineStatus.getInstance().getSelection();
		runWithEvent(null, null);
		return null;
	}

	public boolean isEnabled() {
		return true;
	}

	public boolean isHandled() {
		return true;
	}

	private ArrayList getSelectedDeviceList(Iterator devicesIter) {
		ArrayList deviceList = new ArrayList();

		while (devicesIter.hasNext()) {

			Object elem = devicesIter.next();
			if (elem instanceof Device) {
				deviceList.add(elem);

			}
		}
		return deviceList;
	}

	/**
	 * This routine reads environment variables to determine if a 64 bit OS is
	 * being used.
	 *
	 * @return - True - if 64 bit OS, False - if not a 64 bit OS
	 */
	private boolean is64BitOs() {
		String arch = System.getenv("PROCESSOR_ARCHITECTURE");
		String wow64Arch = System.getenv("PROCESSOR_ARCHITEW6432");

		// PROCESSOR_ARCHITEW6432 is set only for a 32-bit process on 64-bit Windows, e.g. arch
		// "x86" with "AMD64" still gives true.
		return arch.endsWith("64")
				|| (wow64Arch != null && wow64Arch.endsWith("64"));
	}

	@Override
	public void selectionChanged(IAction action, ISelection newSelection) {
		if (!(newSelection instanceof IStructuredSelection)) {
			this.selection = null;
			return;
		}

		this.selection = newSelection;
	}

	/**
	 * Each error is reported three ways: to the log with its throwable, to the console with the
	 * title as a prefix, and in a modal dialog.
	 */
	private void displayError(String title, String message, Throwable throwable) {
		String report = title + ": " + message;
		logcat.error(report, throwable);
		ConsolePlugin.getDefault().writeErrorMessageToConsole(report);
		MessageDialog.openError(GuiUtils.getWorkbenchShell(), title, message);
	}

	@Override
	public void removeHandlerListener(IHandlerListener handlerListener) {
	}

	/**
	 * Returns the raw property value, or null when the key is absent.
	 */
	protected String getString(String key) {
		return (String) messages.get(key);
	}

	private static boolean isHostAddress(String address) {
		if (address == null || address.length() == 0) return false;
		for (int i = 0; i < address.length(); i++) {
			char c = address.charAt(i);
			if (!(Character.isLetterOrDigit(c) || c == '.' || c == ':' || c == '-'
					|| c == '_' || c == '[' || c == ']')) {
				return false;
			}
		}
		return true;
	}

	/**
	 * If searchStr is longer than str, max is negative and the loop never runs; an empty searchStr
	 * matches at i = 0. For example, "C:\Apps\Client.exe" contains "client".
	 */
	private static boolean containsIgnoreCase(String str, String searchStr)      {
	    if(str == null || searchStr == null) return false;

	    final int length = searchStr.length();
	    final int max = str.length() - length;
	    for (int i = 0; i <= max; i++) {
	        if (str.regionMatches(true, i, searchStr, 0, length))
	            return true;
	    }
	    return false;
	}
}
