/*
 * Runs InstantMessage against an XMPP server on localhost. Each test makes fresh accounts named
 * with the current time, logs them in, and has clients a and b exchange requests, approvals and
 * messages; the @After method closes both clients. The checks cover replies, an extension kept
 * with each message, skipping a message with no body during approval, error codes for missing
 * input, the log files, and the sample extension and version strings.
 */
package com.fs.dev.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Vector;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;

/**
 * InstantMessage with InstantMessageAdapter on the local XMPP server, its log and its checks
 */
public class InstantMessageTest {
	private InstantMessage a, b;

	/**
	 * The account is created before login, so each fresh time-stamped name can log in; every test
	 * user shares the same password.
	 */
	private static InstantMessage login(String user) throws Exception {
		InstantMessage im = new InstantMessage();
		im.setHost("localhost");
		im.setInterval(200);
		im.setTimeout(3000);
		im.createAccount(user, "secret");
		im.login(user, "secret");
		return im;
	}

	/**
	 * The file name is appended to INSTANT_LOG_PATH as is, so that property needs its own trailing
	 * separator. When the property is unset, the file is read from the working directory.
	 */
	private static String log(String file) throws Exception {
		String path = System.getProperty("INSTANT_LOG_PATH", "");
		return new String(Files.readAllBytes(Paths.get(path + file)));
	}

	/** How many collectors of the link's own filter the connection still feeds */
	private static int collectors(InstantMessage im) throws Exception {
		// Reflection reaches the private collectors list of the connection's packet reader. Only
		// collectors whose filter is the very same object as im.filter are counted, and null
		// entries are skipped.
		Field reader = XMPPConnection.class.getDeclaredField("packetReader");
		reader.setAccessible(true);
		Object r = reader.get(im.getConnection());
		Field field = r.getClass().getDeclaredField("collectors");
		field.setAccessible(true);
		List list = (List) field.get(r);
		int n = 0;
		synchronized (list) {
			for (int i = 0; i < list.size(); i++)
				if (list.get(i) != null && ((PacketCollector) list.get(i)).getPacketFilter() == im.filter)
					n++;
		}
		return n;
	}

	@After
	public void close() throws Exception {
		// Either client may still be null if a test failed before logging it in, or if the test
		// used only a local InstantMessage.
		if (a != null)
			a.close();
		if (b != null)
			b.close();
	}

	@Test
	public void adapterAnswersRequestsAndAcceptsApprovalsAndEveryPacketIsLogged() throws Exception {
		String answerer = "answer" + System.currentTimeMillis();
		a = login(answerer);
		a.addInstantMessageListener(new InstantMessageAdapter());
		b = login("ask" + System.currentTimeMillis());
		// Counting before the calls lets the later assertion show that the request and the
		// approval left no reply collector behind.
		int before = collectors(b);

		// The test expects a plain InstantMessageAdapter to answer a request with the request's
		// own text and to accept an approval.
		assertEquals("ping " + answerer, b.requestMessage(answerer, "ping " + answerer));
		assertTrue(b.isAuthorize(answerer, "may " + answerer, "title"));
		assertEquals("the replies' collectors are cancelled", before, collectors(b));

		assertTrue(log("im_outgoing.log").contains("ping " + answerer));
		assertTrue(log("im_incoming.log").contains("may " + answerer));
	}

	@Test
	public void eachMessageKeepsItsOwnExtension() throws Exception {
		String receiver = "receive" + System.currentTimeMillis();
		a = login(receiver);
		final Vector got = new Vector();
		a.addInstantMessageListener(new InstantMessageAdapter() {
			public void notifyMessage(InstantMessageEvent event) {
				got.addElement(event.getSource());
			}
		});
		b = login("send" + System.currentTimeMillis());
		b.sendMessage(receiver, "one", "message", null, "<fws-msg><row>one</row></fws-msg>");
		b.sendMessage(receiver, "two", "message", null, "<fws-msg><row>two</row></fws-msg>");
		// The loop polls up to 50 times with 100 ms sleeps, about five seconds in all, until both
		// messages have arrived. The first message received must still carry extension one, not
		// the second message's extension.
		for (int i = 0; i < 50 && got.size() < 2; i++)
			Thread.sleep(100);
		assertEquals("<fws-msg><row>one</row></fws-msg>",
			((Message) got.firstElement()).getExtension("fws-msg", "jabber:client").toXML());
	}

	@Test
	public void approvalSkipsAMessageWithNoBody() throws Exception {
		final String asker = "ask" + System.currentTimeMillis(), peer = "peer" + System.currentTimeMillis();
		a = login(asker);
		b = login(peer);
		// After 300 ms the peer sends a bare Message with no body, then the accept. isAuthorize
		// must pass over the bare message and return true on the accept.
		new Thread() {
			public void run() {
				try {
					Thread.sleep(300);
					b.getConnection().sendPacket(new Message(asker + "@localhost"));
					b.sendMessage(asker, "ok", "accept");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		assertTrue(a.isAuthorize(peer, "may", "title"));
	}

	@Test
	public void refusesWhatItLacks() throws Exception {
		// Each step supplies one more input, so the error reported is always for the next missing
		// piece, as the fail texts name them.
		InstantMessage im = new InstantMessage();
		im.setHost("localhost");
		try {
			im.login();
			fail("no user");
		} catch (InstantMessageException e) {
			assertEquals(-101, e.getErrorCode());
		}
		im.setUser("someone");
		try {
			im.login();
			fail("no password");
		} catch (InstantMessageException e) {
			assertEquals(-102, e.getErrorCode());
		}
		try {
			im.createAccount(null, "secret");
			fail("no account");
		} catch (InstantMessageException e) {
			assertEquals(-103, e.getErrorCode());
		}
		try {
			im.sendMessage("someone", "hello");
			fail("not connected");
		} catch (InstantMessageException e) {
			assertEquals(-107, e.getErrorCode());
		}
		// After getConnection, the expected code changes from -107 to -106, which is reported for
		// the null target.
		im.getConnection();
		try {
			im.sendMessage(null, "hello");
			fail("no target");
		} catch (InstantMessageException e) {
			assertEquals(-106, e.getErrorCode());
		} finally {
			im.close();
		}
	}

	@Test
	public void sampleExtensionAndVersions() throws Exception {
		// System.out is swapped for a buffer while the sample main runs, and the finally block
		// restores it even if main throws.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			InstantMessageExtension.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("<fws-msg><row><element>AAA></element></row></fws-msg>", printed.toString().trim());
		assertEquals("com.fs.dev.im.Version=$Revision: 1.0 $\n", new Version().fetchVersion());
		assertEquals("com.fs.dev.smart.Version=$Revision: 1.9 $\n", new com.fs.dev.smart.Version().fetchVersion());
	}
}
