package com.fs.interfaces;

/**
 * Version of a module
 */
public interface VersionInterface {
	String fetchVersion();
}
