package com.cisco.scasbb.client.ui.policy_contribution;

import com.cisco.scasbb.client.ui.netnav.site_xml.Device;
import com.cisco.scasbb.client.ui.netnav.site_xml.PasswordAction;
import com.cisco.scasbb.client.ui.netnav.site_xml.SEDevice;
import com.cisco.scasbb.client.ui.policy_contribution.anonymsub.AddAnonymousGroup;
import com.cisco.scasbb.client.ui.policy_contribution.dialogs.DeviceOnlineStatus;
import com.cisco.scasbb.client.ui.policy_contribution.preferences.TelnetPref;
import com.cisco.scasbb.client.ui.policy_contribution.utilities.ActionUtilities;
import com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration.DeviceData;
import com.cisco.scasbb.client.ui.policy_contribution.wizards.configuration.ScePasswordPage;
import com.pcube.apps.engage.policy.IgnoreFilterRuleArray;
import com.pcube.apps.engage.policy.Policy;
import com.pcube.apps.engage.policy.PolicySettings;
import com.pcube.management.framework.rpc.StandInDevice;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Vector;

import org.apache.felix.atomos.Atomos;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.core.runtime.jobs.ProgressProvider;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.actions.ActionDelegate;
import org.osgi.framework.Constants;

/**
 * Plays the workbench's part for the plug-in, and no more: an OSGi framework over the class path
 * that starts the plug-in's bundle (its preferences and their initializer with it), the devices of
 * the stand-in devices' folder that the system property sce.devices names, the selection and action
 * that the workbench hands to an action, a progress view that keeps each job's sub-tasks and
 * result, and the event loop until the jobs end.
 * <p>
 * Start it with a job and its arguments: update, osfp, osfp-command, telnet and check-password
 * take device addresses; apply takes a policy file (name=value items) and device addresses, and
 * with several first asks each device's password, which the console keeps for the action;
 * credentials takes device addresses; anonymous-group takes one; telnet-preferences none. The
 * preferences are kept in the folder that osgi.instance.area names, else for the run alone.
 */
public class ConsoleHost {

	/** each job's sub-tasks and result, by its name */
	static final Map subTasks = new Hashtable();
	static final Map results = new Hashtable();

	private static boolean started;

	/**
	 * Runs once per JVM. Each test class calls it, and later calls return at once.
	 */
	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		started = true;
		// Makes this thread the display's thread before the bundles start, so the event loop and
		// dialogs run here.
		Display.getDefault();
		// Framework storage is a fresh temp folder, so bundle state never carries over between
		// runs.
		String area = Files.createTempDirectory("console").toString();
		Map config = new HashMap();
		config.put(Constants.FRAMEWORK_STORAGE, area);
		// Without the property, preferences live under the temp folder and end with the run.
		config.put("osgi.instance.area", System.getProperty("osgi.instance.area", area + "/instance"));
		// The workbench's own bundles need more than the registries serve, so the plug-in's
		// Require-Bundle is left out here to let its bundle resolve and start.
		Atomos atomos = Atomos.newAtomos(new Atomos.HeaderProvider() {
			public Optional apply(String location, Map headers) {
				// Other bundles keep their own headers. The prefix ends in ';', so it matches only
				// when directives follow the name.
				if (!String.valueOf(headers.get(Constants.BUNDLE_SYMBOLICNAME)).startsWith(
						"com.cisco.scasbb.client.ui.policy_contribution;")) {
					return Optional.empty();
				}
				Map resolvable = new HashMap(headers);
				resolvable.remove(Constants.REQUIRE_BUNDLE);
				return Optional.of(resolvable);
			}
		});
		// starts every bundle that resolves; the plug-in's creates PolicyContribPlugin
		atomos.newFramework(config).start();
		Job.getJobManager().setProgressProvider(new ProgressProvider() {
			public IProgressMonitor createMonitor(Job job) {
				// A Vector, since job threads add sub-tasks while the caller reads them. A later
				// job with the same name replaces the list.
				final List tasks = new Vector();
				subTasks.put(job.getName(), tasks);
				return new NullProgressMonitor() {
					public void subTask(String name) {
						System.out.println("  progress: " + name);
						tasks.add(name);
					}
				};
			}
		});
		Job.getJobManager().addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				// Also keyed by name, so a later job with the same name overwrites the result.
				results.put(event.getJob().getName(), event.getResult());
				System.out.println(event.getJob().getName() + ": " + event.getResult());
			}
		});
	}

	/**
	 * @return the device whose folder has that address, with the site's user of its type
	 */
	public static Device device(String address) throws Exception {
		Properties properties = StandInDevice.load(new File(System.getProperty("sce.devices"),
				address + "/device.properties"));
		// A missing entry defaults to an SE on port 14374.
		String type = properties.getProperty("type", "SE");
		String port = properties.getProperty("port", "14374");
		if ("SE".equals(type)) {
			// Name and address are both the folder name. The user follows the type: SE admin, SM
			// pcube, any other scmscm.
			return new SEDevice(address, address, "admin", port);
		}
		return new Device(address, address, type, "SM".equals(type) ? "pcube" : "scmscm", port);
	}

	/**
	 * Hands the selection to the action as the workbench does, and runs it when it is enabled.
	 */
	public static Action run(ActionDelegate delegate, Object[] selection) {
		// A plain Action stands in for the workbench's proxy action, and the delegate enables or
		// disables it.
		Action action = new Action() {
		};
		delegate.selectionChanged(action, new StructuredSelection(selection));
		// The returned action tells the caller whether it was enabled.
		if (action.isEnabled()) {
			delegate.runWithEvent(action, new Event());
		}
		return action;
	}

	/** runs the event loop until no job is left */
	public static void waitForJobs() throws InterruptedException {
		Display display = Display.getDefault();
		do {
			// Dispatches every pending event before each idle check, so dialogs and asyncExec
			// runnables run.
			while (display.readAndDispatch()) {
			}
			// Sleeps 20 ms between passes instead of spinning.
			Thread.sleep(20);
		} while (!Job.getJobManager().isIdle());
	}

	public static void main(String[] args) throws Exception {
		start();
		String job = args[0];
		int first = "apply".equals(job) ? 2 : 1;
		Object[] devices = new Object[args.length - first];
		for (int i = 0; i < devices.length; i++) {
			devices[i] = device(args[first + i]);
		}
		if ("update".equals(job)) {
			run(new UpdateSoftwareAction(), devices);
		} else if ("osfp".equals(job)) {
			run(new OSSoftwareInstallationAction(), devices);
		} else if ("osfp-command".equals(job)) {
			// The command's event is empty. The devices go into the shared online-status selection
			// before it runs.
			DeviceOnlineStatus.getInstance().setSelection(new StructuredSelection(devices));
			new OSSoftwareInstallationAction().execute(new ExecutionEvent());
		} else if ("telnet".equals(job)) {
			run(new TelnetAction(), devices);
		} else if ("apply".equals(job)) {
			Properties items = StandInDevice.load(new File(args[1]));
			// with several devices the action takes the kept passwords: keep them as the console
			// does from the user's earlier connection to each device
			if (devices.length > 1) {
				for (int i = 0; i < devices.length; i++) {
					Device device = (Device) devices[i];
					PasswordAction.getDevicePassword(device, true, device.getUserName(),
							"Apply Zones and Flavor to SCE");
				}
			}
			IncrementalApplyPolicyAction.applyZonesAndFlavorToSeDevices(devices, new Policy(
					args[1], items, new PolicySettings(false, new IgnoreFilterRuleArray())));
		} else if ("check-password".equals(job)) {
			for (int i = 0; i < devices.length; i++) {
				Device device = (Device) devices[i];
				String ip = device.getAddress().getAddress();
				String password = PasswordAction.getDevicePassword(device, true,
						device.getUserName(), "Check Password");
				try {
					// An SEDevice is checked as SE, type SM as SM, and anything else as CM.
					System.out.println(ip + ": password valid " + (device instanceof SEDevice
							? ActionUtilities.validateAdminPasswordInSe(device, ip, password)
							: "SM".equals(device.getTypeAsString())
									? ActionUtilities.validateAdminPasswordInSM(device, ip, password)
									: ActionUtilities.validateAdminPasswordInCM(device, ip, password)));
				} catch (RuntimeException e) {
					// A failing device prints its message, and the loop goes on to the next one.
					System.out.println(ip + ": " + e.getMessage());
				}
			}
		} else if ("telnet-preferences".equals(job)) {
			TelnetPref page = new TelnetPref();
			page.setTitle("Telnet Client");
			PreferenceManager manager = new PreferenceManager();
			manager.addToRoot(new PreferenceNode(TelnetPref.PAGE_ID, page));
			// The dialog blocks until it closes, so the values printed are the ones it stored.
			new PreferenceDialog(null, manager).open();
			System.out.println("external client "
					+ PolicyContribPlugin.getDefault().getPreferenceStore().getString(
							TelnetPref.IS_EXTERNAL_TELNET_CLIENT_ENABLED) + ", path "
					+ PolicyContribPlugin.getDefault().getPreferenceStore().getString(
							TelnetPref.EXTERNAL_TELNET_CLIENT_PATH));
		} else if ("credentials".equals(job)) {
			final DeviceData[] rows = new DeviceData[devices.length];
			for (int i = 0; i < rows.length; i++) {
				// Rows follow the order of the addresses on the command line.
				rows[i] = new DeviceData(args[first + i]);
			}
			final ScePasswordPage page = new ScePasswordPage("credentials") {
			};
			page.setSceDevices(rows);
			Wizard wizard = new Wizard() {
				public void addPages() {
					addPage(page);
				}

				public boolean performFinish() {
					for (int i = 0; i < rows.length; i++) {
						// Prints only the password's length, never the password itself.
						System.out.println(rows[i].getIp() + ": user " + rows[i].getUserName()
								+ ", password of " + rows[i].getPassword().length()
								+ " characters, PRPC port " + rows[i].getPRPCPort());
					}
					return true;
				}
			};
			new WizardDialog(null, wizard).open();
		} else if ("anonymous-group".equals(job)) {
			// Only the first address is used.
			Device device = (Device) devices[0];
			String password = PasswordAction.getDevicePassword(device, true,
					device.getUserName(), "Add Anonymous Group");
			AddAnonymousGroup dialog = new AddAnonymousGroup(null,
					ActionUtilities.getSessionObject("anonymous-group", device.getAddress()
							.getAddress(), device.getUserName(), password, device.getPRPCPort()));
			dialog.open();
			System.out.println("status " + dialog.status + ": group " + dialog.groupName
					+ ", address " + dialog.ipAddress + ", mask " + dialog.ipMaskv4
					+ ", template index " + dialog.templateIndex + ", aging " + dialog.aging
					+ ", manager " + dialog.mgerName);
		} else {
			System.err.println("Unknown job " + job + "; jobs: " + Arrays.asList(new String[] {
					"update", "osfp", "osfp-command", "telnet", "apply", "check-password",
					"telnet-preferences", "credentials", "anonymous-group" }));
		}
		waitForJobs();
		// Exits with 0 whichever job ran, even an unknown one.
		System.exit(0);
	}
}
