package com.fs.dev.im;

import java.io.Serializable;

/**
 *
 * This class stands for a LOGManager while the IM's
 * lifecycle is working.
 *
 * The instances mean :
 *
 * in : incoming
 * out : outgoing
 *
 */

public class LogManager implements Serializable {
	
	public static InstantMessageLogger in = null;
	public static InstantMessageLogger out = null;
	
	static {
		in = InstantMessageLogger.getInstance("im_incoming.log");
		out = InstantMessageLogger.getInstance("im_outgoing.log");
	}
	
	private LogManager() {}
}
