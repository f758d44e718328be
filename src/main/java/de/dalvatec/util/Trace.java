package de.dalvatec.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

/**
 * Trace programm flow
 * 
 * To trace method entry, method exit and some additional info.
 */
public final class Trace {

	private static int FIRSTCOL = 36;

	private static int level = 0;

	private static int traceEntry = 0;

	private static Hashtable stack = new Hashtable();

	/**
	 * @param argLevel
	 *            0 = no trace, ... 9 = mmax. trace level
	 */
	public Trace(int argLevel) {
		init(argLevel);
	}

	public static void init(int argLevel) {
		level = argLevel;
		traceEntry = 0;
		printOut("Trace.init()", "traceLevel= " + argLevel);
	}

	/**
	 * Marks entering a method
	 * 
	 * @param argLevel
	 * @param method
	 * @param param
	 * @return a unique identifier for that method
	 */
	public static int entry(int argLevel, String method, String param) {
		if (argLevel <= level) {
			traceEntry++;
			stack.put(Integer.valueOf(String.valueOf(traceEntry)), method);
			printOut(method, "[> " + param);
			return traceEntry;
		} else
			return 0;
	}

	/**
	 * Some additional info from within a method which was started with entry()
	 * 
	 * @param argLevel
	 * @param argEntry
	 * @param text
	 */
	public static void out(int argLevel, int argEntry, String text) {
		if (argLevel <= level && argEntry > 0) {
			printOut((String) stack.get(Integer.valueOf(String.valueOf(argEntry))),
					"  " + text);
		}
	}

	/**
	 * Marks leaving a method which was started with entry()
	 * 
	 * @param argEntry
	 */
	public static void exit(int argEntry) {
		if (argEntry > 0) {
			printOut((String) stack.get(Integer.valueOf(String.valueOf(argEntry))),
					"]");
			traceEntry--;
			if (traceEntry < 0)
				traceEntry = 0;
		}
	}

	/**
	 * set all values to defaults
	 */
	public static void resetValues() {
		traceEntry = 0;
		stack = new Hashtable();
	}

	private static void printOut(String method, String param) {
		int diff = FIRSTCOL - method.length();
		final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS ");
		System.out.print(sdf.format(new Date()) + method);
		if (diff > 0)
			for (int j = 0; j < diff; j++)
				System.out.print(" ");
		for (int i = 0; i < traceEntry; i++)
			System.out.print("  ");
		System.out.println(param);
	}
} // class Trace
