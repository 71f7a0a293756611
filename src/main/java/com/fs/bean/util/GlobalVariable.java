package com.fs.bean.util;

/**
 * Global settings, given to the program as JVM system properties (-DNAME=value)
 */
public class GlobalVariable {
	public static Object getVariable(String name) {
		return System.getProperty(name);
	}
}
