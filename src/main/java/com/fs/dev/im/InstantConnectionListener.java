/*
 * Notifies listeners when the server connection closes normally or fails with an exception.
 */
package com.fs.dev.im;

public interface InstantConnectionListener {
	void connectionClosed();

	void connectionError(Exception e);
}
