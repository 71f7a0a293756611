/*
 * Sends debug text to standard output and exception stack traces to standard error.
 */
package com.fs.bean.misc;

/**
 * Trace output
 */
public class Trace {
	public static void debug(String message) {
		System.out.println(message);
	}

	public static void error(Exception ex) {
		ex.printStackTrace();
	}
}
