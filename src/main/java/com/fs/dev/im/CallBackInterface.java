/*
 * Callback contract: receives an integer type code plus an instant message event.
 */
package com.fs.dev.im;

public interface CallBackInterface {
	void notifyCallBack(int type, InstantMessageEvent message);
}
