package com.fs.dev.im;

/**
 *
 * This interface defines the InstantMessage primative
 *
 */
public interface InstantMessageListener {
	
	public void notifyConsent(InstantMessageEvent event);
	
	public void notifyMessage(InstantMessageEvent event);
	
	public void notifyRequest(InstantMessageEvent event);
	
}
