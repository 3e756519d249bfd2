package com.cisco.scasbb.client.ui.policy_contribution;

import com.cisco.scasbb.client.ui.console.ConsolePlugin;
import com.cisco.scasbb.client.ui.netnav.site_xml.PasswordAction;
import com.cisco.scasbb.client.ui.netnav.site_xml.SEDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.GuiUtils;
import com.cisco.scasbb.client.ui.policy_contribution.dialogs.DeviceOnlineStatus;
import com.cisco.scasbb.client.ui.policy_contribution.utilities.ActionUtilities;
import com.cisco.scasbb.client.ui.policy_contribution.wizards.OSSoftwareInstallationWizard;
import com.pcube.apps.engage.management.Utilities;
import com.pcube.apps.engage.policy.SeInvoker;
import com.pcube.apps.engage.policy.SePlatformData;
import com.pcube.management.api.common.ProxyHandlerApiDispatcher;
import com.pcube.management.common.WrapperException;
import com.pcube.management.framework.client.SessionObject;
import com.pcube.management.framework.functionality.Arguments;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Category;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * This class handles the Install OS Fps action in the Navigator.
 */
public class OSSoftwareInstallationAction extends ActionDelegate implements IHandler {
	
	private static final String ERROR_TITLE = "OS Fingerprinting Signature Installation Error";

	private static final int WIZARD_WIDTH = 540;
	private static final int WIZARD_HEIGHT = 240;

	private static Category logcat = Category.getInstance(OSSoftwareInstallationAction.class);

	/**
	 *Executes the action,i.e.install oS Fingerprinting Signature .
	 * 
	 * @param action
	 *            the action proxy that executes this action
	 * @param event
	 *            the SWT event that caused this action to run, or <code>null</code> if the action was not triggered by
	 *            an SWT event
	 */
	public void runWithEvent(IAction action, Event event) {
		// Only the first collected device is used.
		Iterator selectionIterator = ((IStructuredSelection) selection).iterator();
		List sceList = getSelectedSceList(selectionIterator);
		if (sceList.isEmpty()) {
			displayError(ERROR_TITLE, "Cannot install - there are no SCE elements to install on", null);
			return;
		}
		SEDevice device = (SEDevice) sceList.get(0);
		// "admin" is only the default name offered in the dialog; the session is opened with the
		// device's stored user name, or "admin" when it has none.
		String password = PasswordAction.getDevicePassword(device, true,"admin",
				"Update OS Fingerprinting Signature ");
		if (password == null) // the user canceled the password dialog
			return;
		String user=device.getUserName();
		if (user == null || user.length() == 0)
			user = "admin";

		SessionObject session = null;
		try {
					
			displayMessage("Validating the username/password...");
			
			session = ActionUtilities.getSessionObject("install-osfp", device.getAddress().getAddress(), user, password, device.getPRPCPort());

			String plData = SePlatformData.getPlatformDataFromSessionObject(session);
			displayMessage("Retreiving Platform data..."); 
			// Unsupported platforms log out here and the catch logs out again, so logout may run
			// twice on the same session.
			if (plData.equals("SCE2000") || plData.equals("SCE1000")) {
				if (session != null)
					session.logout();
				throw new Exception("Cisco SCA BB does not support Cisco SCE 1000 and Cisco SCE 2000 devices.");
			}
		} catch (Exception e) {
			if (session != null)
				session.logout();
			displayError(ERROR_TITLE, e.getMessage(), e);
			logcat.error(e);
			return;
		}

	    OSSoftwareInstallationWizard wizard = new OSSoftwareInstallationWizard(true);
		WizardDialog dialog = new WizardDialog(GuiUtils.getWorkbenchShell(), wizard);
		dialog.setPageSize(WIZARD_WIDTH, WIZARD_HEIGHT);
		// The session stays open while the wizard is shown, and is logged out if the wizard is
		// canceled or no file is chosen.
		String filePath = dialog.open() == Window.OK ? wizard.getFilePath() : null;
		if (filePath == null || filePath.length() == 0) {
			session.logout();
			return;
		}

		try {
	
			displayMessage("Installing the OS Fingerprinting signature file...");		
            // The file keeps only its base name and is copied into this fixed device folder; the
            // validation below refers to it by that name.
            String userDir = "/apps/data/scos/";
			logcat.debug("userDir=" + userDir);
			String destination = userDir + new File(filePath).getName();
			Utilities.copyLocalToDeviceRMI(session, filePath, destination);
						
			displayMessage("OS Fingerprinting signature file installed successfully...");
			
			displayMessage("Validating OS Fingerprinting signature file ...");
			boolean result = validateOSFP(new File(filePath).getName(),session);
			
			//if Validation was successful, then retrieve the current template
			if(result) {
               //get current template file
               displayMessage("Retreiving OS Fingerprinting Template file ...");
               String userHome = System.getProperty("user.home");
               // Overwrites any osfp_current.tpl already in the user's home directory.
               Utilities.copyDeviceToLocalRMI(session, userDir + "osfp_current.tpl", userHome + "/osfp_current.tpl");               
               displayMessage("OS Fingerprinting Template file retreived successfully.");               
           }			
		}
		catch (IOException e) {
			displayError(ERROR_TITLE, "Failed to extract file: " + e.getMessage(), e);
			logcat.error(e);
			return;
		}
		catch (Exception e) {
			displayError(ERROR_TITLE, e.getMessage(), e);
			logcat.error(e);
			return;
		} finally {
			// The finally block ends the session opened above on every path after the wizard
			// completes.
			if (session != null) {
				session.logout();
			}
		}
	}
	
	private boolean validateOSFP(String fileName, SessionObject session) {		
		try {
			String[] argsKey ={"sigfile"};
			Object[] params={fileName};
			Arguments arg = new Arguments(argsKey, params);
			// A failure is reported through WrapperException; any other exception propagates to
			// the caller's generic handler.
			SeInvoker.wrappedFuncInvoke(new ProxyHandlerApiDispatcher(session), "OSFINGERPRINT_load_config", arg);			
			displayMessage("OS Fingerprinting signature file validated/installed successfully.");
			return true;	
		}
		catch (WrapperException e) {
			displayError(ERROR_TITLE, e.getMessage(), e);
			logcat.error(e);
			return false;
		}		
	}

	// allow accessing current selection
	private ISelection selection;

	public void selectionChanged(IAction action, ISelection newSelection) {
		if (!(newSelection instanceof IStructuredSelection)) {
			this.selection = null;
			return;
		}

		this.selection = newSelection;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return super.toString();
	}

	/**
	 *Display a Fps installtion related message in the console.
	 * 
	 * @param message
	 *            - The message to display.
	 */    
	private void displayMessage(String message) {
		ConsolePlugin.getDefault().writeInfoMessageToConsole(message);
	}

	/**
	 * Shows an error message to display to a user. In addition, the same message will be written to
	 * logs and the console.
	 * 
	 * @param title
	 *            - The title of the message
	 * @param message
	 *            - The message to dislpay.
	 * @param throwable
	 *            - The <code>Throwable</code> that occurred
	 */		
	private void displayError(String title, String message, Throwable throwable) {
		String combinedMessage = title + ": " + message;
		logcat.error(combinedMessage, throwable);
		ConsolePlugin.getDefault().writeErrorMessageToConsole(combinedMessage);
		MessageDialog.openError(GuiUtils.getWorkbenchShell(), title, message);
	}

	/**
	 * Obtains a list of the selected Service Control devices.
	 * 
	 * @param devicesIter -
	 *            An <code>Iterator</code> over the currently selected items in the Navigation View
	 * @return A list of currently selected Service Control devices.
	 */
	private ArrayList getSelectedSceList(Iterator devicesIter) {

		ArrayList sceList = new ArrayList();

		while (devicesIter.hasNext()) {
			Object elem = devicesIter.next();
			if (elem instanceof SEDevice) {
				sceList.add(elem);
			}
			else if (elem instanceof Site) {
				// Recurses into each site's devices, so a device selected both directly and
				// through its site is listed twice.
				sceList.addAll(getSelectedSceList(((Site) elem).getSEDevices().iterator()));
			}
		}

		return sceList;
	}

    public void addHandlerListener(IHandlerListener handlerListener) {
    }

    public Object execute(ExecutionEvent event) throws ExecutionException {
        // Command invocations take their selection from DeviceOnlineStatus instead of the
        // workbench selection.
        selection=DeviceOnlineStatus.getInstance().getSelection();
        runWithEvent(null, null);
        return null;
    }

    public boolean isEnabled() {
        return true;
    }

    public boolean isHandled() {
        return true;
    }

    public void removeHandlerListener(IHandlerListener handlerListener) {
     }
}
