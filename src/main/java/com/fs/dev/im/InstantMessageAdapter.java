package com.fs.dev.im;

import java.io.Serializable;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 *
 * This class implements the InstantMessageListener.
 * There are notify(s) handle the message packages
 * which is send by remote applications and associated
 * with incoming conversations.
 *
 * Each incoming event has a corresponding Composer in its
 * structure.
 *
 */
public class InstantMessageAdapter implements Serializable,InstantMessageListener {
	
	public void notifyConsent(InstantMessageEvent event) {
		try {
			InstantMessage im = (InstantMessage)(event.getComposer());
			im.acceptConsent((Message)(event.getSource()));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void notifyMessage(InstantMessageEvent event) {
		Message msg = (Message)(event.getSource());
		System.out.println(""+((Packet)msg).getFrom()+" says : "+msg.getBody());
	}
	
	public void notifyRequest(InstantMessageEvent event) {
		try {
			InstantMessage im = (InstantMessage)(event.getComposer());
			im.responseMessage((Message)(event.getSource()));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
