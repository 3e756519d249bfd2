/*
 * Applies a policy chosen from the open service configurations to a set of devices, using one
 * background job per device. A workbench action or command gathers devices from the current
 * selection, whether picked directly or through their sites. Each device's password is obtained,
 * then a job is scheduled under a combined rule. The job opens a session, rejects policies the
 * device's platform cannot take, reads the policy now on the device and sends the chosen policy
 * together with it. Every exit path of a job logs out and unregisters its notification listener.
 */
package com.cisco.scasbb.client.ui.policy_contribution;

import com.cisco.scasbb.client.ui.console.ConsolePlugin;
import com.cisco.scasbb.client.ui.netnav.site_xml.PasswordAction;
import com.cisco.scasbb.client.ui.netnav.site_xml.SEDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.ApplySchedulingRule;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.DeviceSchedulingRule;
import com.cisco.scasbb.client.ui.netnav.site_xml.util.GuiUtils;
import com.cisco.scasbb.client.ui.policy_contribution.dialogs.DeviceOnlineStatus;
import com.cisco.scasbb.client.ui.policy_contribution.utilities.ActionUtilities;
import com.pcube.apps.engage.Connection;
import com.pcube.apps.engage.ConnectionFailedException;
import com.pcube.apps.engage.ElementManagementException;
import com.pcube.apps.engage.Engage;
import com.pcube.apps.engage.NotificationListener;
import com.pcube.apps.engage.PolicyAPI;
import com.pcube.apps.engage.common.ApplyException;
import com.pcube.apps.engage.common.ItemNotFoundException;
import com.pcube.apps.engage.policy.IgnoreFilterRule;
import com.pcube.apps.engage.policy.IgnoreFilterRuleArray;
import com.pcube.apps.engage.policy.Policy;
import com.pcube.apps.engage.policy.SePlatformData;
import com.pcube.management.common.Exceptions;
import com.pcube.management.framework.client.SessionObject;
import com.pcube.management.framework.rpc.RpcSessionObjectImpl;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Category;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.core.runtime.jobs.MultiRule;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * Applies a selected service configuration incrementally to the selected SCE devices, one job per device.
 */

public class IncrementalApplyPolicyAction extends ActionDelegate implements IHandler {
    /**
     * One static category receives the log output of every job, listener and action of this class.
     */
    private static Category logcat = Category.getInstance("com.cisco.scasbb.client.ui.policy_contribution.ApplyAction");

    /**
     * A new listener is made for each job; it only writes a debug line, based on whether the job's
     * result status is OK.
     */
    private static JobChangeAdapter createApplyJobListener() {
        return new JobChangeAdapter() {
            @Override
            public void done(IJobChangeEvent event) {
                if (event.getResult().isOK()) {
                    logcat.debug("Job completed successfully");
                } else {
                    logcat.debug("Job did not complete successfully");
                }
            }
        };
    }

    /**
     * The constructor.
     */
    public IncrementalApplyPolicyAction() {
    }

    /**
     * Set by selectionChanged or by execute; runWithEvent casts it to IStructuredSelection.
     */
    ISelection selection;

    /**
     * The action has been activated. The argument of the method represents the 'real' action sitting in the workbench
     * UI.
     */
    public void runWithEvent(IAction action, Event event) {
        // SEDevice elements are taken as they are and a Site adds all of its devices; other
        // element types are ignored. Duplicates are not removed, so a device selected on its own
        // and through its site appears twice and gets two jobs.
        List seList = new ArrayList();
        Iterator iterator = ((IStructuredSelection) selection).iterator();
        while (iterator.hasNext()) {
            Object elem = iterator.next();
            if (elem instanceof SEDevice) {
                seList.add(elem);
            }else if (elem instanceof Site) {            	
            	List seDevices = ((Site) elem).getSEDevices();
            	int max = seDevices.size();            	
            	for (int i = 0; i < max; i++) {
            		seList.add(seDevices.get(i));
            	}
            }
        }
        Policy policy = null;
        // With no open policy, the user sees a dialog and nothing is applied.
        ActivePolicyRetriever retriever = new ActivePolicyRetriever();
        if (!retriever.hasActivePolicies()) {
            MessageDialog.openInformation(GuiUtils.getWorkbenchShell(), "Applying error",
                    "Cannot apply - there is no Policy open in the Service Configuration Editor");
            return;
        }
        policy = retriever.selectPolicy();
        // A null choice ends the action without applying anything and is logged as a cancel.
        if (policy == null) {
            logcat.debug("Apply canceled");
           return;
        } 
        applyZonesAndFlavorToSeDevices(seList.toArray(), policy); 
    }
    
    /**
     * Every element of seList must be an SEDevice, because each one is cast. A null policy or an
     * empty list ends the method with an information dialog, before any password is asked for or
     * any job is made.
     */
    protected static void applyZonesAndFlavorToSeDevices(Object[] seList, Policy policy) {
        if (policy == null) {
            MessageDialog.openInformation(GuiUtils.getWorkbenchShell(), "Applying error",
                    "Cannot apply - there is no Policy to apply");
            return;
        }
        if (seList.length == 0){
            MessageDialog.openInformation(GuiUtils.getWorkbenchShell(), "Applying error",
            "Cannot apply - there are no SCE elements to apply to");
            return;
        }

        // The password dialog flag is true only when exactly one device is targeted.
        boolean showPasswordDialog = seList.length == 1;
        for (int i = 0; i < seList.length; i++) {

            SEDevice dev = (SEDevice) seList[i];
            String jobName = "Applying Zones and Flavor configuration at " +  ActionUtilities.getDeviceDisplayName(dev);
            String username = dev.getUserName();
			// A device without a user name is reached as "admin", for the password and the job.
			if (username== null || username.length() == 0){
				username = "admin";
			}            
            String password = PasswordAction.getDevicePassword(dev, showPasswordDialog,username,
                    "Apply Zones and Flavor to SCE");
            // A null password skips only this device; the loop goes on to the remaining devices.
            if (password != null) {
                performApplyZonesAndFlavorToSingleDevice(jobName, policy,  dev, username, password);
            }
        }
    }

    /**
     * The job is a user job, so the workbench shows its progress to the user. MultiRule.combine
     * returns its non-null argument when the other is null, so the rule ends up as the shared
     * apply rule joined with a rule for this device. The job waits while another job holds a rule
     * that conflicts with either one.
     */
    private static void performApplyZonesAndFlavorToSingleDevice(String jobName, Policy policy, SEDevice dev, String username, String password) {
        Job job = createApplyJob(jobName, policy, dev, username, password);
        job.addJobChangeListener(createApplyJobListener());
        job.setUser(true);
        ISchedulingRule combinedRule = null;
        combinedRule = MultiRule.combine(ApplySchedulingRule.getInstance(), combinedRule);
        combinedRule = MultiRule.combine(new DeviceSchedulingRule(dev), combinedRule);
        job.setRule(combinedRule);
        job.schedule();
    }

    /**
     * Each run registers a notification listener and connects to the device. It checks the
     * platform, builds a Connection and loads the apply preferences. It then reads the device's
     * current policy and calls applyIncrementalPolicy with both that policy and the chosen one.
     * Every failure is turned into an error status and a console message rather than thrown.
     */
    protected static Job createApplyJob(final String jobName, final Policy policy, final SEDevice dev, final String username, final String password) {
        Job job = new Job(jobName) {						
			public IStatus run(IProgressMonitor monitor) {
                NotificationListener engageEventMonitor = new EngageNotificationsToMonitorHandler(monitor,
                        dev.getAddress().getAddress());
                // The listener is registered with Engage for the whole run, and the finally block
                // removes it, so it never outlives the job.
                Engage.addNotificationListener(engageEventMonitor);
				final int MAX_STEPS = 8;
                monitor.beginTask(getName(), MAX_STEPS);
                Connection con = null;
                SessionObject session = null;
                String ip = dev.getAddress().getAddress();                
				try {
                    // Cancellation is checked only between steps. A cancel returns CANCEL_STATUS,
                    // and the finally block still logs out and cleans up.
                    if (monitor.isCanceled()) {
                        return Status.CANCEL_STATUS;
                    }

                    monitor.subTask(getName() + ": Connecting to element");
                    ConsolePlugin.getDefault().writeInfoMessageToConsole(getName() + ": Connecting to element");
                    monitor.worked(1);

					// If the session fails to open, the matching catch reports it; session stays
					// null, so no logout is attempted.
					session = ActionUtilities.getSessionObject("Incremental_policy_apply",ip, username, password, dev.getPRPCPort());

					SePlatformData sePlatformData = SePlatformData.createFromSessionObject(session);
            		sePlatformData.setUserName(username, ip);
            		// The applyTimeout preference is in minutes and is turned into milliseconds:
            		// 10 gives 10*60*1000 = 600000. Values above about 35791 overflow int. The
            		// connection is reset after the timeout is set.
            		if(sePlatformData.getPlatformType().equals("SCE8000")){
            			int timeout = PolicyContribPlugin.getDefault().getPluginPreferences().getInt("applyTimeout");
            			((RpcSessionObjectImpl)session).setOperationTimeout(timeout*60*1000);
            			session.resetConnection();
            		}

					// For these two platform types the job stops on two conditions. One is an
					// active IPv6 ignore-filter rule; the other is IPv6 TURs enabled in the policy
					// settings. Either one writes a console error and returns CANCEL_STATUS, which
					// is not OK, so the job listener logs it as unsuccessful.
					if(sePlatformData.getPlatformType().equals("SCE2000") ||sePlatformData.getPlatformType().equals("SCE1000")){
				        if(!validateIgnoreFilter(policy)){
				            String msg = null;
			                if (sePlatformData.getPlatformType().equals(
			                        "SCE2000")
			                        || sePlatformData.getPlatformType().equals(
			                                "SCE1000"))
			                    msg = "Failed to apply service configuration at "
			                            + ActionUtilities
			                                    .getDeviceDisplayName(dev)
			                            + ":  Cisco SCA BB does not support Cisco SCE 1000 and Cisco SCE 2000 devices.";
			                ConsolePlugin.getDefault()
			                        .writeErrorMessageToConsole(msg);
	
          					return Status.CANCEL_STATUS;
				        }
						//Checking Tur
						if(policy.getPolicySettings().isEnableIPV6Turs()){
							String msg = "Failed to apply service configuration at "
                                + ActionUtilities
                                        .getDeviceDisplayName(dev)
                                + ":  Please uncheck the IPv6 Transaction Usage RDR(TUR) Configuration";
              			ConsolePlugin.getDefault()
                            .writeErrorMessageToConsole(msg);

							return Status.CANCEL_STATUS;

						}
				    } 
					// After this point con is non-null, so the finally block logs out through
					// Engage.logout(con) rather than through the session.
					con = new Connection(session);
                    if (monitor.isCanceled()) {
                        return Status.CANCEL_STATUS;
                    }

                    // The preferences file is read again on every run. An IOException comes out as
                    // a RuntimeException and is handled by the general Exception catch.
                    Properties preferences = loadApplyPreferences();
                    monitor.subTask(getName() + ":Retrieving service configuration ...");
                    
                    SePlatformData.setRefferenceDeviceBw(session);                    
                    
                    // The policy now on the device is read first and passed to
                    // applyIncrementalPolicy together with the chosen policy. The job name,
                    // followed by ": ", is passed as the message prefix.
                    Policy retrievedPolicy = com.pcube.apps.engage.PolicyAPI.synchronizedRetrievePolicy(con);
                    if (monitor.isCanceled()) {
                        return Status.CANCEL_STATUS;
                    }
                    //Save policy back to specified device
                    com.pcube.apps.engage.PolicyAPI.applyIncrementalPolicy(con, policy,retrievedPolicy,preferences,  getName()+": ");
                    logcat.debug("Device " + dev.toString() + "  Time " + System.currentTimeMillis());
                   
                    // A cancel seen here returns CANCEL_STATUS even though the apply call has
                    // already returned.
                    if (monitor.isCanceled()) {
                        return Status.CANCEL_STATUS;
                    }
                    ConsolePlugin.getDefault().writeInfoMessageToConsole(getName() + ": completed successfully");
                    return Status.OK_STATUS;
                            
				} catch (ApplyException e) {
                    // type 10: validation errors in the service configuration
                    if (e.getApplyExceptionType() == 10) {
                        // Both ApplyException branches log the dump and write the console message.
                        // They return an ERROR status under the id "policy.contribution"; the
                        // other catches use "plugin-id".
                        String msg = "Failed to apply service configuration at "
                                + ActionUtilities.getDeviceDisplayName(dev) + ":  validation errors exist in the service"
                                + " configuration. Errors are specified in the Problems View";
                        logcat.error(Exceptions.getExceptionDumpString(e, false));
                        ConsolePlugin.getDefault().writeErrorMessageToConsole(msg);
                        return new Status(Status.ERROR, "policy.contribution", Status.ERROR, msg, e);
                    } else {
                        String msg = "Failed to apply service configuration at "
                                + ActionUtilities.getDeviceDisplayName(dev) + ": " + e.getMessage();
                        logcat.error(Exceptions.getExceptionDumpString(e, false));
                        ConsolePlugin.getDefault().writeErrorMessageToConsole(msg);
                        return new Status(Status.ERROR, "policy.contribution", Status.ERROR, msg, e);
                    }
				} catch (ConnectionFailedException e) {
                    // error type 4: the stored password was rejected
                    if(e.getErrorType()== 4){
                        // The stored password is invalidated only for this error type; the failure
                        // is then reported like any other connection failure.
                        PasswordAction.invalidateDevicePassword(dev, username,password);
                    }
                    String msg = "Failed to apply service configuration at " + ActionUtilities.getDeviceDisplayName(dev)
                            + ": " + e.getMessage();
                    logcat.error(Exceptions.getExceptionDumpString(e, false));
                    ConsolePlugin.getDefault().writeErrorMessageToConsole(msg);

                    return new Status(Status.ERROR, "plugin-id", 0, msg, e);
                } catch (ElementManagementException e) {
                    String msg = "Failed to apply service configuration at " + ActionUtilities.getDeviceDisplayName(dev)
                            + ": " + e.getMessage();
                    logcat.error(Exceptions.getExceptionDumpString(e, false));
                    ConsolePlugin.getDefault().writeErrorMessageToConsole(msg);

                    return new Status(Status.ERROR, "plugin-id", 0, msg, e);
				} catch (Exception e) {
                    String msg = "Failed to apply service configuration at " + ActionUtilities.getDeviceDisplayName(dev)
                            + ": " + e.getMessage();
                    logcat.error(Exceptions.getExceptionDumpString(e, false));
                    ConsolePlugin.getDefault().writeErrorMessageToConsole(msg);

                    return new Status(Status.ERROR, "plugin-id", 0, msg, e);
                } finally {
                    // Logout runs on every exit path once a session exists, through its
                    // Connection when there is one.
                    if (con != null)
                        Engage.logout(con);
                    else if (session != null)
                        session.logout();

                    // monitor.done runs on every path, including the early cancel returns.
                    monitor.done();
                    Engage.removeNotificationListener(engageEventMonitor);
                }
			}
            // The method returns false as soon as one rule is both IPv6 and active. A rule whose
            // lookup throws ItemNotFoundException is logged and skipped, and an empty list returns
            // true.
            public boolean validateIgnoreFilter(Policy policy) throws ApplyException{                
                IgnoreFilterRuleArray array = policy.getPolicySettings().getIgnoreFilterRuleList();
                for(int i=0 ;i<array.getSize();i++ ){
                    try {
                        IgnoreFilterRule rule = array.getAt(i);
                        if(rule.isIpv6() && rule.isIsActive()){
                            return false;
                        }
                    } catch (ItemNotFoundException e) {
                        logcat.error(e);
                        e.printStackTrace();
                    }
                }
                return true;
            }
			private  Properties loadApplyPreferences() {

				Properties preferences = new Properties();		
				try {
					// The file is read from the plugin bundle at /config/engage.ini and loaded
					// into a fresh Properties object each time.
					URL url = PolicyContribPlugin.getDefault().getBundle().getEntry("/config/engage.ini");
					InputStream input = url.openStream();					
					preferences.load(input);
					input.close();
					return preferences;
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
        };

        return job;
    }

    /**
     * Selection in the workbench has been changed. We can change the state of the 'real' action here if we want, but this
     * can only happen after the delegate has been created.
     */
    public void selectionChanged(IAction action, ISelection newSelection) {
        // Any non-structured selection is stored as null.
        if (!(newSelection instanceof IStructuredSelection)) {
            selection = null;
            return;
        }
        this.selection = newSelection;
    }

    public String toString() {
        return super.toString();
    }

    /**
     * Handler listeners are not kept, because the enabled and handled states never change.
     */
    public void addHandlerListener(IHandlerListener handlerListener) {
    }

    public Object execute(ExecutionEvent event) throws ExecutionException {
        // Command execution takes its selection from the DeviceOnlineStatus singleton rather than
        // from the event, then runs with a null action and null event. Those arguments are not
        // read by runWithEvent. The command always returns null.
        selection=DeviceOnlineStatus.getInstance().getSelection();
        runWithEvent(null, null);
        return null;
    }

    /**
     * The handler reports itself as enabled whatever the current selection; the empty-selection
     * case is handled inside applyZonesAndFlavorToSeDevices.
     */
    public boolean isEnabled() {
        return true;
    }

    /**
     * The handler always claims the command as handled.
     */
    public boolean isHandled() {
        return true;
    }

    public void removeHandlerListener(IHandlerListener handlerListener) {
    }
}
