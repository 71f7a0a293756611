/*
 * Carries one instant-message notification: the EventObject source, a composer object and a kind
 * code.
 */
package com.fs.dev.im;

import java.util.EventObject;

/**
 * Instant IM event definition
 */
public class InstantMessageEvent extends EventObject {
	
	public static final int MESSAGE = 0;
	public static final int APPROVE = 1;    
	public static final int REQUEST = 2;
	
	private Object composer = null;    
	private int messageType = MESSAGE;
	
	/**
	 * The type is stored as given, and nothing limits it to MESSAGE, APPROVE or REQUEST.
	 */
	public InstantMessageEvent(Object source,Object composer,int type) {
		super(source);
		this.composer = composer;
		messageType = type;
	}
	
	public Object getComposer() {
		return composer;
	}
	
	public int getType() {
		return messageType;
	}
}
