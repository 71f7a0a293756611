/*
 * Rebuilds a custom extension element from an incoming packet as an XML string stored in a new
 * InstantMessageExtension. The parser must sit on the extension's start tag. The method re-emits
 * that tag with its attributes, then copies nested start tags, escaped text and end tags until it
 * reaches the closing tag, and leaves the parser there.
 */
package com.fs.dev.im;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * Extension provider for InstantMessageExtension
 */
public class InstantMessageProvider implements PacketExtensionProvider {
	
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		InstantMessageExtension extension = new InstantMessageExtension();
		
		String elementName = extension.getElementName();
		StringBuffer buf = new StringBuffer();
		
		// The opening tag uses the configured element name, not the name the parser reports.
		buf.append("<").append(elementName);
		
		int isz = parser.getAttributeCount();
		for (int i = 0; i < isz; i ++) {
			String name = parser.getAttributeName(i);
			buf.append(" ").append(name).append("=\"").append(StringUtils.escapeForXML(parser.getAttributeValue(i))).append("\"");
		}
		
		buf.append(">");
		boolean done = false;
		
		while(!done) {
			int eventType = parser.next();
			
			// Event types other than start tag, text and end tag are dropped from the rebuilt
			// string.
			if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();
				buf.append("<").append(name);
				
				int isz1 = parser.getAttributeCount();
				
				for (int i = 0; i < isz1; i ++) {
					String name1 = parser.getAttributeName(i);
					buf.append(" ").append(name1).append("=\"").append(StringUtils.escapeForXML(parser.getAttributeValue(i))).append("\"");
				}
				
				buf.append(">");
			} else if (eventType == XmlPullParser.TEXT) {
				String value = parser.getText();
				buf.append(StringUtils.escapeForXML(value));
				
			} else if (eventType == XmlPullParser.END_TAG) {
				// The method stops at the first end tag with the configured name; for example,
				// <fws-msg><row>a</row></fws-msg> is rebuilt as the same string.
				buf.append("</").append(parser.getName()).append(">");
				if (parser.getName().equals(elementName)) {
					done = true;
				}
			}
		}
		
		extension.setXML(buf.toString());
		
		return extension;
	}
}
