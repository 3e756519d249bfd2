/*
 * Stand-in for the device-management API: calls the functions of a stand-in SE device (see
 * com.pcube.management.framework.rpc.StandInDevice). OSFINGERPRINT_load_config loads the signature
 * file named by the argument sigfile from the device's /apps/data/scos/, whose lines other than
 * blank and # ones are <OS name>=<signature>, and writes osfp_current.tpl from it beside it.
 */
package com.pcube.apps.engage.policy;

import com.pcube.management.api.common.ProxyHandlerApiDispatcher;
import com.pcube.management.common.WrapperException;
import com.pcube.management.framework.functionality.Arguments;
import com.pcube.management.framework.rpc.RpcSessionObjectImpl;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;

public class SeInvoker {

	private static final String OSFP_DIR = "/apps/data/scos/";

	public static Object wrappedFuncInvoke(ProxyHandlerApiDispatcher dispatcher,
			String functionName, Arguments arguments) throws WrapperException {
		if (!"OSFINGERPRINT_load_config".equals(functionName)) {
			throw new WrapperException("Unknown function " + functionName);
		}
		RpcSessionObjectImpl session = (RpcSessionObjectImpl) dispatcher.getSession();
		String name = (String) arguments.get("sigfile");
		File signatures = session.getDevice().file(session.getUser(), OSFP_DIR + name);
		StringBuilder template = new StringBuilder("# OS fingerprinting template from " + name + "\n");
		try {
			List lines = Files.readAllLines(signatures.toPath());
			int count = 0;
			for (Iterator i = lines.iterator(); i.hasNext();) {
				String line = ((String) i.next()).trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				int equals = line.indexOf('=');
				if (equals < 1 || equals == line.length() - 1) {
					throw new WrapperException("Invalid OS fingerprinting signature in " + name
							+ ": " + line);
				}
				template.append(line).append('\n');
				count++;
			}
			if (count == 0) {
				throw new WrapperException("No OS fingerprinting signature in " + name);
			}
			Files.write(session.getDevice().file(session.getUser(), OSFP_DIR + "osfp_current.tpl")
					.toPath(), template.toString().getBytes("UTF-8"));
		} catch (IOException e) {
			throw new WrapperException("Failed to load " + name + ": " + e);
		}
		return null;
	}
}
