package com.cisco.scasbb.client.ui.policy_contribution;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Starts the host once, gives each test a fresh copy of the sample devices, keeps what the
 * console shows, and answers the dialogs from the event loop as a user would.
 */
public abstract class HostTestCase {

	protected interface Answer {
		void answer(Shell shell);
	}

	protected static File devices;
	protected static File home;
	protected static final StringBuffer console = new StringBuffer();
	/** the title and labels of each dialog answered */
	protected static final List shown = new Vector();
	private static final List answers = new Vector();
	private static final List answered = new Vector();

	@BeforeClass
	public static void startHost() throws Exception {
		// A set home marks the host as started, so it starts once per JVM across test classes.
		if (home == null) {
			home = Files.createTempDirectory("home").toFile();
			// Set before the host starts, so anything reading user.home sees the temp folder.
			System.setProperty("user.home", home.getPath());
			System.setOut(tee(System.out));
			System.setErr(tee(System.err));
			ConsoleHost.start();
		}
	}

	private static PrintStream tee(final PrintStream out) {
		return new PrintStream(new OutputStream() {
			public void write(int b) {
				out.write(b);
				// Each byte becomes one char, so text outside ASCII shows as its separate bytes.
				console.append((char) b);
			}
		}, true);
	}

	@Before
	public void copyDevices() throws IOException {
		devices = Files.createTempDirectory("devices").toFile();
		Path from = new File("stubs/devices").toPath();
		// Files.walk gives each folder before its contents, so folders exist before their files
		// are copied. The root resolves to the devices folder itself, which REPLACE_EXISTING
		// replaces because it is empty.
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				Files.copy(path, devices.toPath().resolve(from.relativize(path).toString()),
						java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			}
		}
		System.setProperty("sce.devices", devices.getPath());
		// Per-test state is cleared here, but answered is not, so a shell stays answered across
		// tests.
		console.setLength(0);
		shown.clear();
		answers.clear();
		ConsoleHost.results.clear();
		ConsoleHost.subTasks.clear();
	}

	/** adds a stand-in device whose admin password is admin */
	protected static void device(String address, String type, String platform, String version)
			throws IOException {
		new File(devices, address).mkdirs();
		Files.writeString(new File(devices, address + "/device.properties").toPath(), "type=" + type
				+ "\nplatform=" + platform + "\nversion=" + version
				+ "\nport=14374\nbandwidth=1000\nuser.admin=admin\n");
	}

	/** @return a file of the device's file system */
	protected static File deviceFile(String address, String path) {
		return new File(devices, address + "/fs/" + path);
	}

	/** @return a stand-in PQI package of those modules, each a file of it unless missing */
	protected static String pqi(String platform, String version, String modules,
			boolean upgradeJar, String... missing) throws IOException {
		File file = File.createTempFile("app", ".pqi");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			zip.putNextEntry(new ZipEntry("package.properties"));
			zip.write(("application=app\nplatform=" + platform + "\nversion=" + version
					+ "\nmodules=" + modules + "\n").getBytes());
			List names = new ArrayList(List.of(modules.split(",")));
			// For example, modules "a,b" with "b" missing writes only a, while package.properties
			// still lists both.
			names.removeAll(List.of(missing));
			if (upgradeJar) {
				names.add("lib/dpi-upgrade.jar");
			}
			for (Object name : names) {
				zip.putNextEntry(new ZipEntry((String) name));
				// Each entry holds its own name as content.
				zip.write(((String) name).getBytes());
			}
		}
		return file.getPath();
	}

	/** answers the next dialogs in turn, each once it shows */
	protected static void answer(Answer... next) {
		answers.addAll(List.of(next));
		// Polls every 100 ms on the UI thread, so answers run only while the event loop
		// dispatches.
		Display.getDefault().timerExec(100, HostTestCase::poll);
	}

	private static void poll() {
		Shell[] shells = Display.getDefault().getShells();
		for (int i = 0; i < shells.length && !answers.isEmpty(); i++) {
			// Only a topmost visible dialog is answered, meaning one with no visible child shell,
			// and never the same shell twice.
			if (shells[i].isVisible() && !answered.contains(shells[i])
					&& Stream.of(shells[i].getShells()).noneMatch(Shell::isVisible)) {
				answered.add(shells[i]);
				StringBuilder texts = new StringBuilder(shells[i].getText());
				for (Object label : find(shells[i], Label.class)) {
					texts.append('|').append(((Label) label).getText());
				}
				// Recorded as the title and labels joined by '|', e.g. "Title|First|Second".
				shown.add(texts.toString());
				((Answer) answers.remove(0)).answer(shells[i]);
			}
		}
		// Re-arms until every answer is used.
		if (!answers.isEmpty()) {
			Display.getDefault().timerExec(100, HostTestCase::poll);
		}
	}

	/** @return the controls of that class in the composite, depth first */
	protected static List find(Composite composite, Class type) {
		List found = new ArrayList();
		for (Control child : composite.getChildren()) {
			if (type.isInstance(child)) {
				found.add(child);
			}
			if (child instanceof Composite) {
				found.addAll(find((Composite) child, type));
			}
		}
		return found;
	}

	/** selects the button with that text, as a click does */
	protected static void click(Shell shell, String text) {
		for (Object button : find(shell, Button.class)) {
			// Strips mnemonic ampersands, so "&Finish" matches "Finish". The selection is toggled,
			// as a click does on check and radio buttons.
			if (((Button) button).getText().replace("&", "").equals(text)) {
				((Button) button).setSelection(!((Button) button).getSelection());
				((Button) button).notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		// Thrown when no button has that text.
		throw new AssertionError("No button " + text + " in " + shell.getText());
	}

	protected static Answer press(String button) {
		return shell -> click(shell, button);
	}

	/** types the path of the file to choose, and finishes the wizard */
	protected static Answer finish(String path) {
		return type(path, "Finish");
	}

	/** types into the dialog's first field and presses the button */
	protected static Answer type(String text, String button) {
		// Uses the first Text in depth-first order.
		return shell -> {
			((Text) find(shell, Text.class).get(0)).setText(text);
			click(shell, button);
		};
	}
}
