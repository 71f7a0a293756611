package com.fs.dev.im;

/*
 * InstantRosterListener.java
 * 
 *
 * This interface defines listener for the Roster handler.
 * There are various event types while IM status changed.
 *
 */

public interface InstantRosterListener {
	
	public void notifyRoster(InstantRosterEvent event);
}
