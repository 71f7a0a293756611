package com.fs.dev.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;

/**
 * InstantMessage with InstantMessageAdapter on the local XMPP server, its log and its checks
 */
public class InstantMessageTest {
	private InstantMessage a, b;

	private static InstantMessage login(String user) throws Exception {
		InstantMessage im = new InstantMessage();
		im.setHost("localhost");
		im.setInterval(200);
		im.setTimeout(3000);
		im.createAccount(user, "secret");
		im.login(user, "secret");
		return im;
	}

	private static String log(String file) throws Exception {
		String path = System.getProperty("INSTANT_LOG_PATH", "");
		return new String(Files.readAllBytes(Paths.get(path + file)));
	}

	@After
	public void close() throws Exception {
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

		assertEquals("ping " + answerer, b.requestMessage(answerer, "ping " + answerer));
		assertTrue(b.isAuthorize(answerer, "may " + answerer, "title"));

		assertTrue(log("im_outgoing.log").contains("ping " + answerer));
		assertTrue(log("im_incoming.log").contains("may " + answerer));
	}

	@Test
	public void refusesWhatItLacks() throws Exception {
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
