/*
 * Pairs the smartlink and qlink beans of smart_config.xml on a local XMPP server, each with a
 * fresh account named by the time and a counter. Links made through open are kept in the shared
 * opened list and closed after every test. Recorder collects link and roster events so that a test
 * can wait for one of a given class and type, while Answering replies to requests and approvals.
 * The tests cover request and approval replies, message extensions, account deletion, a subscribed
 * peer's presence, and recovery from connection errors.
 */
package com.fs.dev.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.EventObject;
import java.util.Vector;

import org.jivesoftware.smack.XMPPException;
import org.junit.After;
import org.junit.Test;

/**
 * The SmartLinkInterface calls between two links on the local XMPP server
 */
public class SmartLinkInterfaceTest {
	/** Records the events of a link */
	static class Recorder implements SmartLinkListener, SmartRosterListener {
		/**
		 * Listener threads add to this list while the test thread waits in await. Every access
		 * holds the list's lock, and add wakes any waiting caller.
		 */
		private final Vector events = new Vector();

		public void notifyMessage(SmartLinkEvent e) {
			add(e);
		}

		public void notifyRoster(SmartRosterEvent e) {
			add(e);
		}

		private void add(EventObject e) {
			synchronized (events) {
				events.addElement(e);
				events.notifyAll();
			}
		}

		/** Takes the first event of that class and type, waiting up to millis */
		EventObject await(Class kind, int type, long millis) throws InterruptedException {
			// The deadline is fixed once, so wakeups that find no match do not stretch the total
			// wait. With millis at 10000, the search gives up about ten seconds after the call.
			long end = System.currentTimeMillis() + millis;
			synchronized (events) {
				while (true) {
					for (int i = 0; i < events.size(); i++) {
						EventObject e = (EventObject) events.elementAt(i);
						// Any event that is not a SmartLinkEvent is cast to SmartRosterEvent, so
						// only these two kinds may be recorded.
						int t = (e instanceof SmartLinkEvent) ? ((SmartLinkEvent) e).getType() : ((SmartRosterEvent) e).getType();
						if (kind.isInstance(e) && t == type) {
							// A matched event is removed, so the next await for the same type
							// finds the following event; the extension test relies on this for its
							// successive messages.
							events.removeElementAt(i);
							return e;
						}
					}
					long left = end - System.currentTimeMillis();
					if (left <= 0)
						return null;
					// wait releases the lock so that add can append. After each wakeup the loop
					// rescans the whole list.
					events.wait(left);
				}
			}
		}

		SmartLinkEvent await(int type) throws InterruptedException {
			return (SmartLinkEvent) await(SmartLinkEvent.class, type, 10000);
		}
	}

	/** Answers requests, and approvals asking "yes" with accept, others with reject */
	static class Answering implements SmartLinkListener {
		public void notifyMessage(SmartLinkEvent e) {
			try {
				// The event's composer is cast to the link interface and used to send each reply
				// back to the sender.
				SmartLinkInterface si = (SmartLinkInterface) e.getComposer();
				if (e.getType() == SmartLinkEvent.REQUEST)
					si.response(e.getSender(), "pong " + e.getSource());
				else if (e.getType() == SmartLinkEvent.APPROVE && "yes".equals(e.getSource()))
					si.accept(e.getSender(), "ok");
				else if (e.getType() == SmartLinkEvent.APPROVE)
					si.reject(e.getSender(), "no");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * The counter keeps apart two names made in the same millisecond.
	 */
	private static int serial = 0;
	/**
	 * The list is static so that SmartLinkTest, which opens links through these helpers, can close
	 * them through a new instance's closeLinks.
	 */
	static final Vector opened = new Vector();

	static String name(String prefix) {
		return prefix + System.currentTimeMillis() + (serial++);
	}

	/** The bean of smart_config.xml, with an account of its own */
	static SmartLinkInterface account(String bean, String user, String target) throws Exception {
		// The user and target from the bean's config are replaced with these values, and the
		// account is registered before any connect.
		SmartLinkInterface si = new SmartLink().getSmartLinkInterface(bean);
		si.setUser(user);
		si.setPassword("secret");
		si.setTarget(target);
		si.setInterval(200);
		si.setTimeout(3000);
		si.createAccount();
		return si;
	}

	static SmartLinkInterface open(String bean, String user, String target) throws Exception {
		SmartLinkInterface si = account(bean, user, target);
		si.connect();
		opened.addElement(si);
		return si;
	}

	@After
	public void closeLinks() {
		for (int i = 0; i < opened.size(); i++) {
			try {
				((SmartLinkInterface) opened.elementAt(i)).close();
			} catch (Exception ex) {
			}
		}
		// A failing close is ignored so the remaining links still close, and the list is emptied
		// for the next test.
		opened.removeAllElements();
	}

	@Test
	public void requestAndApprovalToABareNameSeeTheirReplies() throws Exception {
		String a = name("req"), b = name("peer");
		SmartLinkInterface requester = open("smartlink", a, b);
		// Both targets are bare names. The request and the approvals go to b, which answers
		// through Answering on its qlink bean.
		open("qlink", b, a).addSmartLinktListener(new Answering());

		assertEquals("pong ping", requester.request("ping"));
		assertTrue(requester.approve("yes", "title"));
		long start = System.currentTimeMillis();
		// Timing the refusal shows that the reject reply ended the wait, not the timeout of 3000
		// set in account.
		assertFalse(requester.approve("no", "title"));
		assertTrue("reject answered before the timeout", System.currentTimeMillis() - start < 3000);
	}

	@Test
	public void extensionArrivesWithTheMessage() throws Exception {
		String a = name("ext"), b = name("peer");
		// Here the sender's target carries the domain, while other tests use a bare name.
		SmartLinkInterface sender = open("smartlink", a, b + "@localhost");
		SmartLinkInterface receiver = open("qlink", b, a);
		Recorder events = new Recorder();
		receiver.addSmartLinktListener(events);

		String xml = "<fws-msg id=\"7\"><row><element kind=\"a\">AAA</element></row></fws-msg>";
		sender.send("typed", "message", xml);
		assertEquals("typed", events.await(SmartLinkEvent.MESSAGE).getSource());
		// The last received extension is compared as exact text, so attribute order and escaping
		// must survive the trip.
		assertEquals(xml, receiver.getExtension());
		xml = "<fws-msg note=\"a &amp; b\"><row>x &lt; y</row></fws-msg>";
		sender.send("escaped", "message", xml);
		assertEquals("escaped", events.await(SmartLinkEvent.MESSAGE).getSource());
		assertEquals("escaped markup stays escaped", xml, receiver.getExtension());

		// An extension set beforehand goes out with the one-argument send.
		sender.setExtension("<fws-msg><row>kept</row></fws-msg>");
		sender.send("plain");
		assertEquals("plain", events.await(SmartLinkEvent.MESSAGE).getSource());
		assertEquals("<fws-msg><row>kept</row></fws-msg>", receiver.getExtension());
	}

	@Test
	public void deletedAccountCannotLogInAgain() throws Exception {
		SmartLinkInterface si = open("smartlink", name("gone"), "nobody");
		// After the account is deleted and the link disconnected, connecting again must fail with
		// an XMPPException.
		si.deleteAccount();
		si.disconnect();
		try {
			si.connect();
			fail("logged in to a deleted account");
		} catch (XMPPException expected) {
		}
	}

	@Test
	public void subscribedPeerShowsItsModeUntilItDisconnects() throws Exception {
		String a = name("watch"), b = name("peer");
		String peer = b + "@localhost";
		SmartLinkInterface watcher = open("smartlink", a, b);
		SmartLinkInterface watched = open("qlink", b, a);
		Recorder rosters = new Recorder(), closes = new Recorder();
		watcher.addSmartRosterListener(rosters);
		watched.addSmartLinktListener(closes);

		// Subscribing adds the peer to the roster. After ROSTER_ADDED arrives, availability is
		// polled for up to about ten seconds, because presence arrives separately.
		watcher.subscribe(peer);
		assertNotNull(rosters.await(SmartRosterEvent.class, SmartRosterEvent.ROSTER_ADDED, 10000));
		for (int i = 0; i < 50 && !watcher.isAvailable(peer); i++)
			Thread.sleep(200);
		assertEquals("available", watcher.getStatus(peer));

		watched.setMode(SmartPresenceMode.AWAY);
		for (int i = 0; i < 50 && !"away".equals(watcher.getStatus(peer)); i++)
			Thread.sleep(200);
		assertEquals("away", watcher.getStatus(peer));

		watched.disconnect();
		// On disconnect, the watched link reports CLOSED to its own listeners; afterwards the
		// watcher should see it as unavailable.
		assertNotNull(closes.await(SmartLinkEvent.CLOSED));
		for (int i = 0; i < 50 && watcher.isAvailable(peer); i++)
			Thread.sleep(200);
		assertFalse(watcher.isAvailable(peer));
	}

	@Test
	public void connectionErrorReconnectsButAStreamErrorIsCritical() throws Exception {
		String a = name("drop"), b = name("peer");
		SmartLinkInterface link = open("smartlink", a, b);
		SmartLinkInterface peer = open("qlink", b, a);
		Recorder events = new Recorder();
		link.addSmartLinktListener(events);

		((SmartLinkAdapter) link).connectionError(new XMPPException("stream error"));
		assertNotNull(events.await(SmartLinkEvent.CRITICAL));
		((SmartLinkAdapter) link).connectionError(new java.io.IOException("reset"));
		assertNotNull(events.await(SmartLinkEvent.ERROR));

		SmartLinkEvent got = null;
		// The peer resends every half second, for up to 20 tries, until the reconnected link
		// receives a message. After that, the timeout set before the drop must still be 3000.
		for (int i = 0; i < 20 && got == null; i++) {
			peer.send("again");
			got = (SmartLinkEvent) events.await(SmartLinkEvent.class, SmartLinkEvent.MESSAGE, 500);
		}
		assertNotNull("reconnected link receives", got);
		assertEquals("reconnected link keeps its timeout", 3000, link.getTimeout());
	}
}
