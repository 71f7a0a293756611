/*
 * Smack packet extension that holds a message's extension content as one raw XML string, along
 * with the element name and namespace used to match it. toXML returns that string unchanged, and
 * InstantMessageProvider fills it while parsing incoming packets.
 */
package com.fs.dev.im;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * Extension to Jabber Message
 *
 * sample ext :
 *
 * <fws-msg >
 *    <row>
 *       <element>something from user.getwork() Component</element>
 *       <element>something from system.user.</element>
 *    </row>
 *
 * </fws-msg>
 *
 */
public class InstantMessageExtension implements PacketExtension {
	
	/**
	 * The default comes from the msg.ext system property, read once per instance, and falls back
	 * to fws-msg.
	 */
	private String elementName = System.getProperty("msg.ext","fws-msg");
	private String namespace = "jabber:client";
	private String xml = null;
	
	public InstantMessageExtension() {};
	
	public InstantMessageExtension(String elementName) {
		// This route sets the namespace to an empty string rather than jabber:client.
		this(elementName,"");
	}
	
	public InstantMessageExtension(String elementName,
			String namespace) {
		setElementName(elementName);
		setNamespace(namespace);
	}
	
	public String getElementName() {
		if (elementName == null) {
			return ""+this.hashCode();
		}
		return elementName;
	}
	
	public String getNamespace() {
		return namespace;
	}
	
	public static void main(String[] args) {
		try {
			InstantMessageExtension ext = new InstantMessageExtension();
			ext.setXML("<fws-msg><row><element>AAA></element></row></fws-msg>");
			System.out.println(ext.toXML());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void setElementName(String elementName) {
		this.elementName = elementName;
	}
	
	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}
	
	public void setXML(String xml) {
		this.xml = xml;
	}
	
	/**
	 * With no XML set, an empty string is written, so the packet carries nothing for this
	 * extension.
	 */
	public String toXML() {
		if (xml == null) {
			return "";
		}
		
		return xml;
	}
	
}
