/*
 * Runs a script from stubs/ with python3 as a child process, telling it to bind port 0 and to keep
 * its files in root. It then reads the first line the script prints to learn the port it got. The
 * script's error output goes to the test's own. Used in try-with-resources, where close destroys
 * the process.
 */
package de.dalvatec.web;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts a stand-in of stubs/ (python3) on 127.0.0.1 on a free port, keeping its files in a folder.
 * Not a test.
 */
final class StandIn implements AutoCloseable {
	final Process process;
	final int port;
	final Path root;

	StandIn(String script, Path root, String... args) throws Exception {
		this.root = root;
		List<String> cmd = new ArrayList<String>(Arrays.asList("python3", "stubs/" + script, "--port", "0", "--root", root.toString()));
		cmd.addAll(Arrays.asList(args));
		process = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
		if (line == null)
			throw new IllegalStateException("stand-in did not start: " + cmd);
		String rest = line.substring(line.indexOf("127.0.0.1:") + 10);
		port = Integer.parseInt(rest.replaceAll("[^0-9].*", ""));
	}

	File file(String name) {
		return root.resolve(name).toFile();
	}

	@Override
	public void close() {
		process.destroy();
	}
}
