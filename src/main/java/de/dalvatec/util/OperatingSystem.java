package de.dalvatec.util;

/**
 * Tests of the operating system the program runs on (system property os.name).
 * 
 */
public class OperatingSystem {

	private static final String OS_NAME = System.getProperty("os.name").toLowerCase();

	public static boolean isWindows() {
		return OS_NAME.startsWith("windows");
	}

	public static boolean isMacOs() {
		return OS_NAME.startsWith("mac");
	}

	public static boolean isSolaris() {
		return OS_NAME.startsWith("sunos") || OS_NAME.startsWith("solaris");
	}

	public static boolean isLinux() {
		return OS_NAME.startsWith("linux");
	}
}
