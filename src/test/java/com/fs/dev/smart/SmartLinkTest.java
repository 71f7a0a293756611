/*
 * Exercises the SmartLink programs against the local XMPP server and an in-memory H2 database,
 * whose settings are given as the DRIVER, URL, USER and PASSWORD system properties. SmartLink
 * passes plain messages to a launcher class named by a string, and SmartService is expected to
 * pass each message to an XMLDataInterface launcher on a database connection. The main methods
 * read their settings from a config folder or from the command line. Links come from the helpers
 * of SmartLinkInterfaceTest and are closed through its closeLinks after each test, which also
 * clears smart.config.
 */
package com.fs.dev.smart;

import static com.fs.dev.smart.SmartLinkInterfaceTest.account;
import static com.fs.dev.smart.SmartLinkInterfaceTest.name;
import static com.fs.dev.smart.SmartLinkInterfaceTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fs.dev.xml.XMLDataInterface;
import com.fs.dom.DOMReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Map;
import java.util.Vector;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;

/**
 * The programs: SmartLink listener and sender, SmartService, the SmartLinkAdapter console
 */
public class SmartLinkTest {
	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive while no connection is open, so the
	 * table created once survives between connections.
	 */
	private static final String URL = "jdbc:h2:mem:smart;DB_CLOSE_DELAY=-1";

	/** Launcher of SmartLink */
	public static class Launcher implements SmartMessageListener {
		/**
		 * The list is static because SmartLink builds the launcher itself from the class name, so
		 * the test can read whatever any instance received.
		 */
		static final Vector messages = new Vector();

		public void notifyMessage(String message) {
			messages.addElement(message);
		}
	}

	/** Launcher of SmartService: stores the name attribute, fails on the name "bad" */
	public static class Store implements XMLDataInterface {
		private Connection connection;
		private Map map;

		public void init(Map map) {
			this.map = map;
		}

		public void setConnection(Connection connection) {
			this.connection = connection;
		}

		public boolean loadXML(String xml) throws Exception {
			DOMReader dom = new DOMReader();
			dom.loadXML(xml);
			String name = (String) dom.getRootAttributes().get("name");
			// The row is inserted before the result is returned, so a false result tests that the
			// service rolls back work already done.
			connection.createStatement().executeUpdate(
				"insert into item values ('" + name + "','" + map.get("sender") + "')");
			return !name.equals("bad");
		}
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void database() throws Exception {
		// These are set as system properties, which is the form GlobalVariable reads settings in.
		System.setProperty("DRIVER", "org.h2.Driver");
		System.setProperty("URL", URL);
		System.setProperty("USER", "sa");
		System.setProperty("PASSWORD", "");
		DriverManager.getConnection(URL, "sa", "").createStatement().execute(
			"create table item (name varchar(20), sender varchar(100))");
	}

	@After
	public void closeLinks() {
		// Clearing smart.config stops a folder set by one test from changing which config later
		// tests load.
		System.clearProperty("smart.config");
		new SmartLinkInterfaceTest().closeLinks();
	}

	private static int count(String name) throws Exception {
		// A new connection is opened on each call, so the count sees only rows that the service
		// has committed.
		ResultSet rs = DriverManager.getConnection(URL, "sa", "").createStatement().executeQuery(
			"select count(*) from item where name='" + name + "'");
		rs.next();
		return rs.getInt(1);
	}


	@Test
	public void listenerHandsPlainMessagesToTheLauncherUntilCritical() throws Exception {
		String a = name("send"), b = name("listen");
		SmartLinkInterface sender = open("smartlink", a, b);
		SmartLinkInterface listener = open("qlink", b, a);
		SmartLink sm = new SmartLink();
		sm.setLauncher(Launcher.class.getName());
		listener.addSmartLinktListener(sm);
		listener.addSmartRosterListener(sm);
		// SmartLink runs as a thread, which the later join and isAlive check.
		sm.start();

		sender.send("hello launcher");
		for (int i = 0; i < 50 && Launcher.messages.isEmpty(); i++)
			Thread.sleep(200);
		assertEquals("hello launcher", Launcher.messages.firstElement());

		// A CRITICAL event handed in directly is expected to end the thread within five seconds.
		sm.notifyMessage(new SmartLinkEvent("bye", listener, a, SmartLinkEvent.CRITICAL));
		sm.join(5000);
		assertFalse(sm.isAlive());
	}

	@Test
	public void senderUsesTheConfigOfTheFolderAndTheGivenTarget() throws Exception {
		String a = name("cfg"), b = name("listen");
		account("smartlink", a, "nobody");
		SmartLinkInterface listener = open("qlink", b, a);
		SmartLinkInterfaceTest.Recorder events = new SmartLinkInterfaceTest.Recorder();
		listener.addSmartLinktListener(events);
		// The folder's config defines only smartlink, using the account made above. main sends the
		// -msg text to the -target given, in place of nobody.
		FileWriter w = new FileWriter(new File(folder.getRoot(), "smart_config.xml"));
		w.write("<!DOCTYPE beans PUBLIC \"-//SPRING//DTD BEAN//EN\" \"http://www.springframework.org/dtd/spring-beans.dtd\">"
			+ "<beans><bean id=\"smartlink\" class=\"com.fs.dev.smart.SmartLinkAdapter\">"
			+ "<property name=\"host\"><value>localhost</value></property>"
			+ "<property name=\"user\"><value>" + a + "</value></property>"
			+ "<property name=\"password\"><value>secret</value></property>"
			+ "<property name=\"target\"><value>nobody</value></property></bean></beans>");
		w.close();
		System.setProperty("smart.config", folder.getRoot().getPath());

		SmartLink.main(new String[] {"-msg", "from main", "-target", b});
		assertEquals("from main", events.await(SmartLinkEvent.MESSAGE).getSource());
		try {
			// With smart.config set, a new SmartLink reads only that folder's file, so the qlink
			// bean is not found.
			new SmartLink().getSmartLinkInterface("qlink");
			fail("qlink is not in the folder's config");
		} catch (NoSuchBeanDefinitionException expected) {
		}
	}

	@Test
	public void managerKeepsOneLinkPerName() throws Exception {
		// The manager caches links by bean name: the same name returns the same object, the
		// no-argument form returns a different one, and a null name fails with the message
		// asserted.
		SmartLinkInterface q = SmartLinkManager.getSmartLinkInterface("qlink");
		assertEquals("bob", q.getUser());
		assertEquals("alice@localhost", q.getTarget());
		assertSame(q, SmartLinkManager.getSmartLinkInterface("qlink"));
		assertNotSame(q, SmartLinkManager.getSmartLinkInterface());
		try {
			SmartLinkManager.getSmartLinkInterface(null);
			fail("no name");
		} catch (Exception expected) {
			assertEquals("Bean name or id is undefined", expected.getMessage());
		}
	}

	@Test
	public void serviceCommitsWhatTheLauncherStoresAndRollsBackOnFalse() throws Exception {
		String a = name("send"), b = name("service");
		SmartLinkInterface sender = open("smartlink", a, b);
		SmartLinkInterface listener = open("qlink", b, a);
		SmartService ss = new SmartService();
		ss.setLauncher(Store.class.getName());
		listener.addSmartLinktListener(ss);

		// This first message travels over XMPP, so the database is polled for its row for up to
		// ten seconds.
		sender.send("<item name=\"one\"/>");
		for (int i = 0; i < 50 && count("one") == 0; i++)
			Thread.sleep(200);
		assertEquals(1, count("one"));

		try {
			// Called directly, firedLauncher must throw when the launcher returns false, and the
			// row that the launcher inserted must be rolled back.
			ss.firedLauncher(new SmartLinkEvent("<item name=\"bad\"/>", listener, a, SmartLinkEvent.MESSAGE));
			fail("a launcher returning false is reported");
		} catch (Exception expected) {
		}
		assertEquals(0, count("bad"));

		// A local DTD declares a default attribute for order, and the second message names that
		// DTD in its DOCTYPE. Output containing exactly {id=8} shows the default was not added.
		File dtd = folder.newFile("order.dtd");
		FileWriter w = new FileWriter(dtd);
		w.write("<!ATTLIST order secret CDATA \"from a local file\">");
		w.close();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			// TestService is loaded by name and its printed output is captured, and the finally
			// block restores System.out.
			ss.setLauncher("com.fs.dev.smart.TestService");
			ss.firedLauncher(new SmartLinkEvent("<order id=\"7\"/>", listener, a, SmartLinkEvent.MESSAGE));
			ss.firedLauncher(new SmartLinkEvent("<!DOCTYPE order SYSTEM \"" + dtd.toURI() + "\"><order id=\"8\"/>",
				listener, a, SmartLinkEvent.MESSAGE));
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("{id=7}"));
		assertTrue("the message's doctype reads no local file", printed.toString().contains("{id=8}"));
	}

	@Test
	public void consoleAsksForWhatIsMissingAndSendsEachLine() throws Exception {
		String a = name("console"), b = name("listen");
		account("smartlink", a, "nobody");
		SmartLinkInterface listener = open("qlink", b, a);
		SmartLinkInterfaceTest.Recorder events = new SmartLinkInterfaceTest.Recorder();
		listener.addSmartLinktListener(events);

		InputStream in = System.in;
		// Standard input supplies the password first, then one line to send, then q, which the
		// test expects to end the console.
		System.setIn(new ByteArrayInputStream(("secret\nfrom console\nq\n").getBytes()));
		try {
			// -h, -u and -t give the host, user and target. The password is not on the command
			// line, so the console has to read it from input.
			SmartLinkAdapter.main(new String[] {"-h", "localhost", "-u", a, "-t", b});
		} finally {
			System.setIn(in);
		}
		assertEquals("from console", events.await(SmartLinkEvent.MESSAGE).getSource());
	}
}
