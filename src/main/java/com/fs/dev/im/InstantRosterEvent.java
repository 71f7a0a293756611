/*
 * Reports a change to a contact roster: the EventObject source, a composer object and a kind code
 * from the four ROSTER constants.
 */
package com.fs.dev.im;

import java.util.EventObject;

/**
 * Instant roster event defination
 */
public class InstantRosterEvent extends EventObject {
	
	public static final int ROSTER_ADDED = 0;
	public static final int ROSTER_UPDATED = 1;
	public static final int ROSTER_DELETED = 2;
	public static final int ROSTER_CHANGED = 3;
	
	private Object composer = null;
	/**
	 * The ROSTER_CHANGED default is always replaced by the constructor's type argument.
	 */
	private int rosterType = ROSTER_CHANGED;
	
	public InstantRosterEvent(Object source,Object composer,int type) {
		super(source);
		this.composer = composer;
		rosterType = type;
	}
	
	public Object getComposer() {
		return composer;
	}
	
	public int getType() {
		return rosterType;
	}
}
