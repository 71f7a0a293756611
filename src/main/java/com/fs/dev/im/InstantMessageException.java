/*
 * Checked exception for instant-message failures that can carry an integer error code; the
 * constructors that take no code leave it at 0.
 */
package com.fs.dev.im;

/**
 * Error wrapper for InstantMessage Errors
 */
public class InstantMessageException extends Exception {

	private int errorCode = 0;

	public InstantMessageException() {}


	public InstantMessageException(int errorCode,String s) {
		super(s);
		this.errorCode = errorCode;
	}


	public InstantMessageException(String s) {
		super(s);
	}


	public int getErrorCode() {
		return errorCode;
	}
}
