package com.cisco.scasbb.client.ui.console;

/**
 * The program's console: each message is one line, information on standard output and errors on
 * standard error.
 */
public class ConsolePlugin {

	/**
	 * Created when the class loads, so getDefault never returns null.
	 */
	private static ConsolePlugin plugin = new ConsolePlugin();

	public static ConsolePlugin getDefault() {
		return plugin;
	}

	public void writeInfoMessageToConsole(String message) {
		System.out.println(message);
	}

	public void writeErrorMessageToConsole(String message) {
		System.err.println(message);
	}
}
