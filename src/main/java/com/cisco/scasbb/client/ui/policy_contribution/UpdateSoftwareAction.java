/*
 * Installs an application package file on each selected device. selectionChanged enables the
 * action only when the selection is non-empty and every element is an SEDevice. runWithEvent shows
 * a file-choosing wizard, asks for each device's password, and schedules one background Job per
 * device. That Job opens a session, rejects unsupported platforms, checks the admin password when
 * the session is not authenticated, and hands the file to PqiInstaller. Outcomes go to the console
 * and come back as the Job's IStatus.
 */
package com.cisco.scasbb.client.ui.policy_contribution;

import com.cisco.scasbb.client.ui.console.ConsolePlugin;
import com.cisco.scasbb.client.ui.netnav.site_xml.Device;
import com.cisco.scasbb.client.ui.netnav.site_xml.PasswordAction;
import com.cisco.scasbb.client.ui.netnav.site_xml.SEDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.DeviceSchedulingRule;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.GuiUtils;
import com.cisco.scasbb.client.ui.policy_contribution.utilities.ActionUtilities;
import com.cisco.scasbb.client.ui.policy_contribution.utilities.PqiInstaller;
import com.cisco.scasbb.client.ui.policy_contribution.wizards.ChooseFileWizard;
import com.pcube.apps.engage.common.ApplyException;
import com.pcube.apps.engage.policy.SePlatformData;
import com.pcube.management.framework.client.SessionObject;
import com.pcube.management.framework.rpc.RpcSessionObjectImpl;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Category;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.actions.ActionDelegate;

public class UpdateSoftwareAction extends ActionDelegate implements
        IWorkbenchWindowActionDelegate {

    @Override
    public String toString() {
        return super.toString();
    }

    private static final Category logcat = Category.getInstance(UpdateSoftwareAction.class);

    /**
     * The wizard page size in pixels, used together with WIZARD_HEIGHT in setPageSize.
     */
    private static final int WIZARD_WIDTH = 540;

    private static final int WIZARD_HEIGHT = 240;

    /**
     * The total work units declared in beginTask; the same monitor is also handed to PqiInstaller.
     */
    private static final int TOTAL_WORK = 12;

    private static final int DEVICE_TYPE_SCE = 1;

    /**
     * A sentinel meaning no element has been checked yet; DEVICE_TYPE_SCE is the only type that
     * selectionChanged records.
     */
    private static final int FIRST_TIME_NO_TYPE = -1;

    private ISelection selection;

    public UpdateSoftwareAction() {
    }

    @Override
    public void init(IWorkbenchWindow window) {
    }

    @Override
    public void runWithEvent(IAction action, Event event) {
    	
        // selectionChanged leaves a structured selection whenever the action is enabled.
        Iterator iterator = ((IStructuredSelection) this.selection).iterator();
        // Elements are copied before the modal wizard opens, so the devices processed are those
        // selected at the time of the click.
        ArrayList selectedElements = new ArrayList();

        // collect selected items
        while (iterator.hasNext()) {
            Object elem = iterator.next();
            selectedElements.add(elem);
        }
        ChooseFileWizard wizard = new ChooseFileWizard("Application Software Installation",
                "pqi", "Application Software",
                "Application software is distributed as PQI files. This wizard"
                        + " performs the installation of the PQI file on the "
                        + "selected device. Make sure you select the correct "
                        + "PQI file for this specific type of device.\r\n\r\n");
        WizardDialog dialog = new WizardDialog(GuiUtils.getWorkbenchShell(), wizard);
        dialog.setPageSize(WIZARD_WIDTH, WIZARD_HEIGHT);
        int returnCode = dialog.open();

        // Only OK continues; cancelling the wizard returns before any device is contacted.
        switch (returnCode) {
            case Dialog.OK:
                break;
            default:
                return;
        }

        String filename = wizard.getFilePath();
        // A null path means no file was chosen, and nothing is scheduled.
        if (filename == null) {
            return;
        }
        int listSize = selectedElements.size();
        String userName = null;
        for (int i = 0; i < listSize; i++) {
            // The cast relies on selectionChanged having enabled the action only when every
            // element is an SEDevice.
            final Device device = (Device) selectedElements.get(i);
            
            
            userName = device.getUserName();
            if (userName == null || userName.length() == 0) {
                // Used for the password prompt and the session below.
                userName = "admin"; //$NON-NLS-1$
            }


            // A null password skips only this device, and the loop continues with the next one.
            final String password = PasswordAction.getDevicePassword(device, true, userName, "Update Software");

            if (password == null) {
                continue;
            }

            // This final copy lets the anonymous Job capture the user name, because userName
            // itself is reassigned on each pass.
            final String user = userName;
           
            final String jobName = "Updating software at "
                + ActionUtilities.getDeviceDisplayName(device);
            final String address = device.getAddress().toString();
            int pos = address.indexOf("/");
        	final String ip = pos == -1 ?  address : address.substring(0, pos);
            
            final Job job = new Job(jobName) {

            	private String getDeviceNameAndIp() {
            		return ActionUtilities.getDeviceDisplayName(device);
            	}

            	@Override
            	public IStatus run(IProgressMonitor monitor) {
            		logcat.debug("Updating software at " + getDeviceNameAndIp());
            		SessionObject sessObj = null;
            		try {
            			// A job cancelled before it starts returns CANCEL_STATUS; the finally
            			// block still calls monitor.done().
            			if (monitor.isCanceled()) {
            				return Status.CANCEL_STATUS;
            			}

            			monitor.beginTask("Updating software",
            					UpdateSoftwareAction.TOTAL_WORK);
            			monitor.subTask("Verify password");
            			ConsolePlugin.getDefault().writeInfoMessageToConsole(
            					getName() + ": " + "Verify password");

            			// Only SEDevice elements go on to install; any other element falls through
            			// to the "not supported" error status below.
            			if (device instanceof SEDevice) {

            				sessObj = ActionUtilities.getSessionObject("install-pqi",
            						ip, user, password, device.getPRPCPort());

            				String devType = SePlatformData
            						.getPlatformDataFromSessionObject(sessObj);
            				// Two older platform names are rejected. The session is logged out
            				// before throwing, and the ApplyException catch below reports the
            				// message.
            				if (devType.equals("SCE2000")
            						|| devType.equals("SCE1000")) {
            					if (sessObj != null) {
            						sessObj.logout();
            					}
            					throw new ApplyException("Cisco SCA BB does not support "
            						+ "Cisco SCE 1000"
            						+ " and Cisco SCE 2000 devices.");

            				}
            				// The cast assumes the RPC session implementation. An unauthenticated
            				// session has the password checked separately, and on failure it is
            				// logged out before the exception is rethrown to the general catch.
            				if (!((RpcSessionObjectImpl) sessObj).isAuthenticated()) {
            					try {
            						ActionUtilities.validateAdminPasswordInSe(device, ip,
            								password);
            					} catch (Exception e) {
            						sessObj.logout();
            						throw e;
            					}
            				}

            				// isSce is always true here, and the installer's status becomes the
            				// job's result.
            				return updateSoftwareInDevice(getName(), monitor, ip,
            						filename, true, sessObj, user, password);

            			}

            			ConsolePlugin
            			.getDefault()
            			.writeInfoMessageToConsole(
            					getName()
            					+ ": "
            					+ "Failed to  update software - "
            					+ "Updating software for a "
            					+ device.getTypeAsString()
            					+ " element is not supported");

    					return new Status(IStatus.ERROR, "plugin-id", 0,
    							"Failed to  update software - "
    									+ "Updating software for a "
    									+ device.getTypeAsString()
    									+ " element is not supported", null);

            			
            		} catch (ApplyException e) {

            			// ApplyException is caught before the general Exception, so the
            			// rejected-platform message goes to the console as an error; other
            			// exceptions are written as info messages.
            			System.err.println("Failed to update software : ");

            			e.printStackTrace();

            			ConsolePlugin.getDefault().writeErrorMessageToConsole(
            					getName() + ": " + "Failed to update software: "
            							+ e.getMessage());

            			return new Status(IStatus.ERROR, "plugin-id", 0,
            					"Failed to update software: " + e.getMessage(), e);

            		} catch (Exception e) {

            			System.err.println("Failed to update software : ");

            			e.printStackTrace();

            			ConsolePlugin.getDefault().writeInfoMessageToConsole(
            					getName() + ": " + "Failed to update software: "
            							+ e.getMessage());

            			return new Status(IStatus.ERROR, "plugin-id", 0,
            					"Failed to update software: " + e.getMessage(), e);

            		} finally {
            			monitor.done();
            		}
            		
            	}

            	// Calls init and then run on a new PqiInstaller. cleanup is called directly when
            	// init fails, and through finally once init succeeds, so it runs once on each
            	// path.
            	private IStatus updateSoftwareInDevice(String jobName,
            			IProgressMonitor monitor, String ip, String fileN, boolean isSce,
            			SessionObject sessObj, String user,
            			String password) throws Exception {
            		PqiInstaller installer = new PqiInstaller(jobName, monitor, ip, isSce,
            				sessObj, user, password);
            		boolean ok = installer.init();

            		if (!ok) {
            			installer.cleanup();

            			System.err.println("Failed to update software : ");
            			ConsolePlugin.getDefault().writeInfoMessageToConsole(
            					jobName + ": "
            							+ "Failed to initiate software update: "
            							+ installer.getErrorMessage());

            			return new Status(IStatus.ERROR, "plugin-id", 0,
            					"Failed to initiate software update: "
            							+ installer.getErrorMessage(), null);
            		}

            		try {
            			// Cancellation is checked between init and run, and again after run; a
            			// cancel noticed after a successful run still returns CANCEL_STATUS.
            			if (monitor.isCanceled()) {
            				return Status.CANCEL_STATUS;
            			}
            			if (!installer.run(fileN)) {
            				System.err.println("Failed to update software : ");
        					
            				ConsolePlugin.getDefault().writeErrorMessageToConsole(
            						jobName + ": " + "Failed to update software: "
            								+ installer.getErrorMessage());
                   			return new Status(IStatus.ERROR, "plugin-id", 0,
                			"Failed to update software: " + installer.getErrorMessage(), null);

            			}

            			if (monitor.isCanceled()) {
            				return Status.CANCEL_STATUS;
            			}

            			return Status.OK_STATUS;
            		} finally {
            			installer.cleanup();
            		}
        		}

        	};


            // The listener only logs whether the job's result was OK, at debug level.
            job.addJobChangeListener(new JobChangeAdapter() {
                @Override
                public void done(IJobChangeEvent event) {
                    if (event.getResult().isOK()) {
                        logcat.debug("Job completed successfully");
                    } else {
                        logcat.debug("Job did not complete successfully");
                    }
                }
            });

            // Each job carries a scheduling rule built from its own device.
            job.setRule(new DeviceSchedulingRule(device));

            // Marks the job as user-initiated, so the workbench shows its progress to the user.
            job.setUser(true);
            job.schedule();
        }

    }

    /**
     * An empty selection leaves the action disabled, because the loop never runs after
     * setEnabled(false). Two SEDevices enable it: the first sets the type, and the second matches.
     * Any element that is not an SEDevice disables it and stops the scan.
     */
    @Override
    public void selectionChanged(IAction action, ISelection newSelection) {
        if (!(newSelection instanceof IStructuredSelection)) {
            this.selection = null;
            action.setEnabled(false);
            return;
        }

        this.selection = newSelection;
        // device types encountered thus far
        int deviceType = UpdateSoftwareAction.FIRST_TIME_NO_TYPE;

        Iterator iterator = ((IStructuredSelection) this.selection).iterator();

        action.setEnabled(false);

        while (iterator.hasNext()) {
            // get a device
            Object elem = iterator.next();

            // only SE devices are supported
            if (!(elem instanceof SEDevice)) {
                action.setEnabled(false);
                return;
            }

            // device OK, track the type encountered
            switch (deviceType) {
                case UpdateSoftwareAction.FIRST_TIME_NO_TYPE:
                    deviceType = UpdateSoftwareAction.DEVICE_TYPE_SCE;
                    action.setEnabled(true);
                    break;
                case UpdateSoftwareAction.DEVICE_TYPE_SCE:
                    break;
                default:
                    action.setEnabled(false);
                    return;
            }
        }

    }
}
