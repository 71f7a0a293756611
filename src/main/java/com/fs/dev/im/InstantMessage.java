/*
 * Wraps a Smack XMPP connection to log in, manage accounts, send typed chat messages and run
 * blocking request/approval exchanges. Inner handler classes turn Smack callbacks into calls on
 * private methods, which log and then notify one of three listener vectors (message, connection,
 * roster). Each notify copies its vector under that vector's lock and calls the listeners outside
 * it. Outgoing messages carry a "type" property that parseMessage on the receiving side uses to
 * pick an event. Set host and port, then call login (which opens the shared connection through
 * getConnection) before sending; logout and close discard the connection.
 */
package com.fs.dev.im;

import java.util.Collection;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ConnectionEstablishedListener;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Presence.Mode;
import org.jivesoftware.smack.packet.Presence.Type;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;

public class InstantMessage {
	/**
	 * Passes Smack close and error callbacks to closedConnection and closedConnectionOnError,
	 * which clear the connected flag and notify connection listeners.
	 */
	class ConnectionHandler implements ConnectionListener {
		public void connectionClosed() {
			closedConnection();
		}

		public void connectionClosedOnError(Exception e) {
			closedConnectionOnError(e);
		}
	}

	/**
	 * Registered through the static XMPPConnection.addConnectionListener in getConnection rather
	 * than on one connection, and sets the connected flag when Smack reports an established
	 * connection.
	 */
	class ConnectionEstablishedHandler implements ConnectionEstablishedListener {

		public void connectionEstablished(XMPPConnection connection) {
			System.out.println("[debug]connectionEstablished:" + connection);
			setConnected(true);
		}
	}

	/**
	 * Receives each packet that passes filter on the shared connection and hands it to
	 * packetProcess.
	 */
	class PacketHandler implements PacketListener {
		public void processPacket(Packet packet) {
			packetProcess(packet);
		}
	}

	/**
	 * Maps roster callbacks to InstantRosterEvent codes: 0 added, 1 updated, 2 deleted, 3 presence
	 * changed.
	 */
	class RosterHandler implements RosterListener {
		public void entriesAdded(Collection collection) {
			addedEntries(collection);
		}

		public void entriesDeleted(Collection collection) {
			deletedEntries(collection);
		}

		public void entriesUpdated(Collection collection) {
			updatedEntries(collection);
		}

		public void presenceChanged(String user) {
			changedPresence(user);
		}
	}

	/**
	 * Milliseconds slept after login before the roster is read.
	 */
	public static final int TIME_INTERVAL = 3000;
	/**
	 * Milliseconds each nextResult call waits; with 10 loops a request can block for up to 10 ×
	 * 60000 = 600000 ms.
	 */
	public static final int TIME_OUT = 60000;
	/**
	 * Maximum number of waits in isAuthorize and requestMessage; timeouts and unrelated packets
	 * each use one.
	 */
	public static final int LOOP_COUNTER = 10;

	// register the provider for the custom message extension
	static {
		InstantMessageExtension instant = new InstantMessageExtension();
		InstantMessageProvider provider = new InstantMessageProvider();
		// Removing first means the add below replaces any provider already bound to the same
		// element name and namespace.
		ProviderManager.removeExtensionProvider(
			instant.getElementName(),
			instant.getNamespace());

		ProviderManager.addExtensionProvider(
			instant.getElementName(),
			instant.getNamespace(),
			provider);
	}

	/**
	 * Single handler instances, so close can remove exactly the listeners that getConnection
	 * added.
	 */
	ConnectionHandler connectionHandler = new ConnectionHandler();
	ConnectionEstablishedHandler connectionEstablishedHandler =
		new ConnectionEstablishedHandler();
	PacketHandler packetHandler = new PacketHandler();
	RosterHandler rosterHandler = new RosterHandler();

	private String host = "127.0.0.1";
	private String user = null;
	private String password = null;
	private String resource = "Freewill";

	XMPPConnection connection = null;
	/**
	 * The same filter serves packetHandler and the collectors in isAuthorize and requestMessage,
	 * so a reply reaches both the waiting call and packetProcess.
	 */
	PacketFilter filter = new AndFilter();
	/**
	 * Created on the first add; while null, the matching fired methods return at once.
	 */
	private Vector listeners;
	private Vector conlisteners;
	private Vector rosterlisteners;

	private int timeout = TIME_OUT;
	private int looper = LOOP_COUNTER;
	private int port = 5222;
	private int interval = TIME_INTERVAL;

	/**
	 * Set by login and cleared by logout; getStatus returns null while it is null.
	 */
	private Roster roster = null;
	/**
	 * Set true by getConnection, login and the established handler; set false by the closed and
	 * error notifications and by logout.
	 */
	private boolean connected = false;

	private Random random = null;

	/**
	 * Holds the last extension XML seen on an incoming packet or passed to setExtension; the
	 * shorter sendMessage and requestMessage overloads attach it to outgoing messages.
	 */
	private InstantMessageExtension msgExtension = null;

	/**
	 * Sends the sender's own body back with type "accept", which isAuthorize on the other side
	 * reads as approval.
	 */
	public void acceptConsent(Message message) throws Exception {

		if (message == null)
			return;
		this.sendMessage(
			message.getFrom(),
			message.getBody(),
			"accept");
		return;
	}

	private void addedEntries(Collection collection) {

		LogManager.in.log("roster added : " + collection);

		firedRoster(
			new InstantRosterEvent(
				collection,
				this,
				0));
		return;
	}

	/**
	 * Ignores null, and skips a listener that is already present so it is notified once per event.
	 */
	public void addInstantConnectionListener(InstantConnectionListener listener) {
		if (listener == null)
			return;
		if (conlisteners == null)
			conlisteners = new Vector();
		synchronized (conlisteners) {
			if (!conlisteners.contains(listener))
				conlisteners.addElement(listener);
		}
	}

	public void addInstantMessageListener(InstantMessageListener listener) {

		if (listener == null)
			return;
		if (listeners == null)
			listeners = new Vector();
		synchronized (listeners) {
			if (!listeners.contains(listener))
				listeners.addElement(listener);
		}
	}

	public void addInstantRosterListener(InstantRosterListener listener) {
		if (listener == null)
			return;
		if (rosterlisteners == null)
			rosterlisteners = new Vector();
		synchronized (rosterlisteners) {
			if (!rosterlisteners.contains(listener))
				rosterlisteners.addElement(listener);
		}
	}

	/**
	 * Unlike the other roster events, this one carries the user string instead of a collection.
	 */
	private void changedPresence(String user) {

		LogManager.in.log("roster changed : " + user);

		firedRoster(
			new InstantRosterEvent(
				user,
				this,
				3));
		return;
	}

	/**
	 * Closes the socket and then detaches all three handlers; the field is nulled even if it was
	 * already null, so isConnected then reports false.
	 */
	public void close() throws Exception {
		System.out.println("[debug]close():" + connection);

		if (connection != null) {
			System.out.println(
				"[debug]removeConnectionListener:" + connection);
			connection.close();
			connection.removePacketListener(packetHandler);
			connection.removeConnectionListener(connectionHandler);
			XMPPConnection.removeConnectionListener(
				connectionEstablishedHandler);
		}
		connection = null;
		return;
	}

	protected void closedConnection() {
		LogManager.in.log("connection closed ...");
		firedConnectionClosed();
	}

	protected void closedConnectionOnError(Exception e) {

		LogManager.in.log(e.getMessage());
		firedConnectionError(e);
	}

	/**
	 * create account
	 */
	public void createAccount(String user, String password) throws Exception {
		// Uses a temporary connection to host and port instead of the shared one, so no login is
		// needed; the finally block closes it whether or not creation fails.
		if (user == null)
			throw new InstantMessageException(
				-103,
				"Account is undefined");

		if (password == null) {
			throw new InstantMessageException(
				-104,
				"Account's password is undefined");
		}
		XMPPConnection con = new XMPPConnection(getHost(), getPort());
		try {
			con.getAccountManager().createAccount(user, password);
		} catch (Exception e) {
			throw e;
		} finally {
			con.close();
			con = null;
		}
		return;
	}

	public void deleteAccount() throws Exception {
		// When connected, deletes the logged-in account on the shared connection; otherwise uses
		// the stored user and password on a temporary one.
		if (isConnected()) {
			getConnection().getAccountManager().deleteAccount();
		} else {
			deleteAccount(getUser(), getPassword());
		}
		return;
	}

	/**
	 * delete account
	 */
	public void deleteAccount(String user, String password) throws Exception {
		if (user == null) {
			throw new InstantMessageException(
				-103,
				"Account is undefined");
		}
		if (password == null) {
			throw new InstantMessageException(
				-104,
				"Account's password is undefined");
		}
		// Opens its own connection, logs in as the given user, deletes that account and then
		// closes it.
		XMPPConnection con = new XMPPConnection(getHost(), getPort());
		con.login(user, password);
		con.getAccountManager().deleteAccount();
		con.close();
		return;
	}

	private void deletedEntries(Collection collection) {

		LogManager.in.log("roster deleted : " + collection);
		firedRoster(
			new InstantRosterEvent(
				collection,
				this,
				2));
		return;
	}

	protected void firedConnectionClosed() {
		System.out.println("[debug]firedConnectionClosed");
		// The flag is cleared before the listener check, so it resets even when no connection
		// listener exists.
		setConnected(false);
		Vector aList = null;
		if (conlisteners == null)
			return;
		synchronized (conlisteners) {
			// Notifies from a copy, so a listener may add or remove listeners during the callback
			// without holding the lock.
			aList = (Vector) conlisteners.clone();
		}
		for (int i = 0; i < aList.size(); i++) {
			((InstantConnectionListener) aList.elementAt(i)).connectionClosed();
		}
	}

	protected void firedConnectionError(Exception e) {
		setConnected(false);
		Vector aList = null;
		if (conlisteners == null)
			return;
		synchronized (conlisteners) {
			aList = (Vector) conlisteners.clone();
		}
		for (int i = 0; i < aList.size(); i++) {
			((InstantConnectionListener) aList
				.elementAt(i)).connectionError(e);
		}
	}

	/**
	 * Delivers "approve" messages, the ones sent by isAuthorize.
	 */
	protected void firedConsent(InstantMessageEvent event) {

		Vector aList = null;
		if (listeners == null)
			return;
		synchronized (listeners) {
			aList = (Vector) listeners.clone();
		}
		for (int i = 0; i < aList.size(); i++) {
			((InstantMessageListener) aList.elementAt(i)).notifyConsent(event);
		}
		return;
	}

	protected void firedMessage(InstantMessageEvent event) {
		Vector aList = null;
		if (listeners == null)
			return;
		synchronized (listeners) {
			aList = (Vector) listeners.clone();
		}
		for (int i = 0; i < aList.size(); i++) {
			((InstantMessageListener) aList
				.elementAt(i)).notifyMessage(event);
		}
		return;
	}

	/**
	 * Delivers "request" messages; the receiver answers with responseMessage.
	 */
	protected void firedRequest(InstantMessageEvent event) {
		Vector aList = null;
		if (listeners == null)
			return;
		synchronized (listeners) {
			aList = (Vector) listeners.clone();
		}
		for (int i = 0; i < aList.size(); i++) {
			((InstantMessageListener) aList
				.elementAt(i)).notifyRequest(event);
		}
		return;
	}

	protected void firedRoster(InstantRosterEvent event) {
		Vector aList = null;
		if (rosterlisteners == null)
			return;
		synchronized (rosterlisteners) {
			aList = (Vector) rosterlisteners.clone();
		}
		for (int i = 0; i < aList.size(); i++) {
			((InstantRosterListener) aList
				.elementAt(i)).notifyRoster(event);
		}
		return;
	}

	public XMPPConnection getConnection() throws Exception {
		// Fails with code -105 when no host is set. The connection is created once and reused
		// until close or logout nulls it, and the connected flag is set on every call.
		if (this.getHost() == null)
			throw new InstantMessageException(
				-105,
				"Host is undefined");
		if (connection == null) {
			connection = new XMPPConnection(this.getHost(), this.getPort());
			connection.addConnectionListener(connectionHandler);
			XMPPConnection.addConnectionListener(connectionEstablishedHandler);
			connection.addPacketListener(packetHandler, filter);
			System.out.println("[debug]addConnectionListener:" + connection);
		}
		this.setConnected(true);

		return connection;
	}

	/**
	 * Returns the XML of the last stored extension, or null if none has been stored.
	 */
	public String getExtension() {
		if (msgExtension == null)
			return null;
		return msgExtension.toXML();
	}

	/**
	 * Get the host value.
	 * Returns the host.
	 */
	public String getHost() {
		return host;
	}

	/**
	 * Get the interval value.
	 * Returns the interval.
	 */
	public int getInterval() {
		return interval;
	}

	/**
	 * Get the looper value.
	 * Returns the looper.
	 */
	public int getLooper() {
		return looper;
	}

	/**
	 * Get the password value.
	 * Returns the password.
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Get the port value.
	 * Returns the port.
	 */
	public int getPort() {
		return port;
	}

	/**
	 * Get the resource value.
	 * Returns the resource.
	 */
	public String getResource() {
		return resource;
	}

	/**
	 * Returns the presence status text, or the mode name when the presence has no status; returns
	 * null before login, for a null id or when the roster has no presence for it.
	 */
	public String getStatus(String id) {
		if (roster == null)
			return null;
		if (id == null)
			return null;
		Presence p = roster.getPresence(id);
		if (p == null)
			return null;
		if (p.getStatus() == null)
			return p.getMode().toString();
		return p.getStatus();
	}

	/**
	 * Get the timeout value.
	 * Returns the timeout.
	 */
	public int getTimeout() {
		return timeout;
	}

	/**
	 * Get the user value.
	 * Returns the user.
	 */
	public String getUser() {
		return user;
	}

	/**
	 * Uses the configured timeout and no extension XML.
	 */
	public boolean isAuthorize(String to, String reason, String title)
		throws Exception {
		return isAuthorize(to, reason, title, this.getTimeout());
	}

	public boolean isAuthorize(
		String to,
		String reason,
		String title,
		int timeout)
		throws Exception {
		return isAuthorize(to, reason, title, timeout, null);
	}

	public boolean isAuthorize(
		String to,
		String reason,
		String title,
		int timeout,
		String xml)
		throws Exception {
		// A null reason returns false before anything is sent; a missing connection or target
		// throws codes -107 and -106.
		if (reason == null)
			return false;
		if (connection == null)
			throw new InstantMessageException(
				-107,
				"Unconnect to the server");
		if (to == null)
			throw new InstantMessageException(
				-106,
				"Target is undefined");

		String target = to;

		if (target.indexOf("@") < 0) {
			target = new StringBuffer(String.valueOf(target)).append("@").append(
				this.getHost()).toString();
		}

		Chat chat = connection.createChat(target);
		Message msg = chat.createMessage();
		((Packet) msg).setProperty("type", "approve");
		if (title != null)
			((Packet) msg).setProperty("title", title);
		msg.setBody(reason);
		if (xml != null && !xml.trim().equals("")) {
			InstantMessageExtension entry = new InstantMessageExtension();
			entry.setXML(xml);
			((Packet) msg).addExtension(entry);
		}
		// The collector is created before sending so that a fast reply is not lost.
		PacketCollector myCollector = connection.createPacketCollector(filter);
		try {
			chat.sendMessage(msg);
			LogManager.out.log(msg.toXML());
			int counter = 0;
			int loop = this.getLooper();

			while (counter < loop) {
				// Smack returns null when the wait times out; the counter still advances, as it
				// does for packets from other senders.
				Packet packet = myCollector.nextResult(timeout);
				counter++;
				if (packet instanceof Message) {
					Message mesg = (Message) packet;
					System.out.println(mesg.toXML());
					String from = StringUtils.parseName(packet.getFrom());
					if (from.equals(StringUtils.parseName(target))) {
						String type =
							(String) ((Packet) mesg).getProperty("type");
						// A "type" property decides the answer, case-insensitively; without one,
						// the body "@accept" or "@reject" decides, and anything else keeps
						// waiting.
						if (type != null) {
							if (type.equalsIgnoreCase("accept"))
								return true;
							if (type.equalsIgnoreCase("reject"))
								return false;
						} else {
							if ("@accept".equals(mesg.getBody()))
								return true;
							if ("@reject".equals(mesg.getBody()))
								return false;
						}
					}
				}
			}
		} finally {
			// Cancels the collector on every exit so it stops gathering packets.
			myCollector.cancel();
		}
		// No decision within looper waits counts as a refusal.
		return false;
	}

	public boolean isAuthorize(String to, String reason, String title, String xml)
		throws Exception {
		return isAuthorize(to, reason, title, this.getTimeout(), xml);
	}

	/**
	 * Returns false whenever no connection object exists, whatever the flag says.
	 */
	public boolean isConnected() throws Exception {
		if (connection == null)
			return false;
		return this.connected;
	}

	public boolean login() throws Exception {

		return login(getUser(), getPassword());
	}

	/**
	 * login to server
	 */
	public boolean login(String id, String password) throws Exception {
		// Missing credentials throw codes -101 and -102 before any connection is opened.
		if (id == null)
			throw new InstantMessageException(
				-101,
				"User is undefined");
		if (password == null)
			throw new InstantMessageException(
				-102,
				"Password is undefined");

		XMPPConnection conn = getConnection();
		if (!connected) {
			try {
				Thread.sleep(this.getInterval());
			} catch (Exception e) {
			}
		}

		// Logs in with the configured resource; the sleep that follows gives the server time
		// before the roster is fetched.
		conn.login(id, password, this.getResource());
		try {
			Thread.sleep(this.getInterval());
		} catch (Exception e) {
		}

		this.setConnected(true);

		// The roster exists only after login, so this step must follow conn.login.
		roster = conn.getRoster();
		roster.setSubscriptionMode(0);
		roster.addRosterListener(rosterHandler);
		return true;
	}

	/**
	 * logout to server
	 */
	public void logout() throws Exception {

		// Does nothing when there is no connection; otherwise closes it and clears both the flag
		// and the roster.
		if (connection == null)
			return;
		this.close();
		this.setConnected(false);
		connection = null;
		roster = null;
		System.out.println("[debug]:logout");
		return;
	}

	public void packetProcess(Packet packet) {
		LogManager.in.log(packet.toXML());
		if (packet instanceof Message) {
			Message msg = (Message) packet;
			// Each extension overwrites the stored one, so after this loop the last extension in
			// the packet is the one kept.
			Iterator it = ((Packet) msg).getExtensions();
			while (it.hasNext()) {
				PacketExtension entry = (PacketExtension) it.next();
				this.setExtension(entry.toXML());
			}
			// Only messages with a body are parsed; exceptions are printed rather than thrown so
			// that later packets are still processed.
			if (msg.getBody() != null) {
				try {
					parseMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	protected void parseMessage(Message message) throws Exception {
		if (message == null)
			return;
		// "message" or no type gives event code 0, "approve" code 1 and "request" code 2; other
		// types such as accept, reject or response fire no event.
		String type = (String) ((Packet) message).getProperty("type");
		if (type != null) {
			if (type.equalsIgnoreCase("message")) {
				this.firedMessage(
					new InstantMessageEvent(
						message,
						this,
						0));
			} else if (type.equalsIgnoreCase("approve")) {
				this.firedConsent(
					new InstantMessageEvent(
						message,
						this,
						1));
			} else if (type.equalsIgnoreCase("request")) {
				this.firedRequest(
					new InstantMessageEvent(
						message,
						this,
						2));
			}
		} else {
			this.firedMessage(
				new InstantMessageEvent(
					message,
					this,
					0));
		}
		return;
	}

	/**
	 * Sends the body back with type "reject", which makes the sender's isAuthorize return false.
	 */
	public void rejectConsent(Message message) throws Exception {
		if (message == null)
			return;
		this.sendMessage(
			message.getFrom(),
			message.getBody(),
			"reject");
		return;
	}

	public void removeInstantMessageListener(InstantMessageListener listener) {
		if (listeners == null)
			return;
		synchronized (listeners) {
			listeners.removeElement(listener);
		}
	}

	public void removeInstantMessageListeners() {
		if (listeners == null)
			return;
		synchronized (listeners) {
			listeners.removeAllElements();
		}
	}
	/**
	 * Synchronized, so one request per instance waits at a time and the other synchronized
	 * overloads block until it ends.
	 */
	public synchronized String requestMessage(String to, String message)
		throws Exception {
		return requestMessage(to, message, this.getTimeout());
	}
	public synchronized String requestMessage(
		String to,
		String message,
		int timeout)
		throws Exception {
		return requestMessage(
			to,
			message,
			timeout,
			(msgExtension != null) ? msgExtension.toXML() : null);
	}

	/**
	 * Returns null for a null message; otherwise sends a "request" and waits for a matching
	 * "response", returning its body or null if none arrives within looper waits.
	 */
	public synchronized String requestMessage(
		String to,
		String message,
		int timeout,
		String xml)
		throws Exception {
		String result = null;
		if (message == null)
			return result;
		if (connection == null)
			throw new InstantMessageException(
				-107,
				"Unconnect to the server");
		if (to == null)
			throw new InstantMessageException(
				-106,
				"Target is undefined");
		String target = to;
		if (target.indexOf("@") < 0) {
			target = new StringBuffer(String.valueOf(target)).append("@").append(
				this.getHost()).toString();
		}

		// If the flag was cleared, for example by a close callback, this logs in again with the
		// stored user and password.
		if (!this.isConnected()) {
			this.login();
		}

		Chat chat = connection.createChat(target);
		Message msg = chat.createMessage();
		if (random == null)
			random = new Random(System.currentTimeMillis());
		// id used to match the response to this request
		String pkid =
			new StringBuffer()
				.append(this.hashCode())
				.append("-")
				.append(System.currentTimeMillis())
				.append("-")
				.append(Math.abs(random.nextLong()))
				.toString();
		((Packet) msg).setProperty("type", "request");
		((Packet) msg).setProperty("packageid", pkid);
		msg.setBody(message);
		if (xml != null && !xml.trim().equals("")) {
			InstantMessageExtension entry = new InstantMessageExtension();
			entry.setXML(xml);
			((Packet) msg).addExtension(entry);
		}
		PacketCollector myCollector = connection.createPacketCollector(filter);
		try {
			chat.sendMessage(msg);
			LogManager.out.log(msg.toXML());
			int counter = 0;
			int loop = this.getLooper();

			while (counter < loop) {
				Packet packet = myCollector.nextResult(timeout);
				counter++;
				if (packet instanceof Message) {
					Message mesg = (Message) packet;
					System.out.println(mesg.toXML());
					// Extensions are stored from every message received here, including messages
					// that do not match.
					Iterator it = ((Packet) mesg).getExtensions();
					while (it.hasNext()) {
						PacketExtension entry = (PacketExtension) it.next();
						this.setExtension(entry.toXML());
					}
					String from = StringUtils.parseName(packet.getFrom());
					if (from.equals(StringUtils.parseName(target))) {
						String packageid =
							(String) ((Packet) mesg).getProperty("packageid");
						String type =
							(String) ((Packet) mesg).getProperty("type");
						// Accepts a "response" whose packageid equals this request's id, or any
						// "response" that has no packageid.
						if (type != null
							&& type.equalsIgnoreCase("response")) {
							if (packageid != null) {
								if (packageid.equals(pkid)) {
									return mesg.getBody();
								}
							} else {
								return mesg.getBody();
							}
						}
					}
				}
			}
		} finally {
			myCollector.cancel();
		}
		return result;
	}
	public synchronized String requestMessage(
		String to,
		String message,
		String xml)
		throws Exception {
		return requestMessage(to, message, this.getTimeout(), xml);
	}

	/**
	 * Sends the incoming body back as a "response" with the request's packageid, so the
	 * requester's loop can match it.
	 */
	public void responseMessage(Message message) throws Exception {
		if (message == null)
			return;
		String packageid = (String) ((Packet) message).getProperty("packageid");
		this.sendMessage(
			message.getFrom(),
			message.getBody(),
			"response",
			packageid);
		return;
	}

	/**
	 * send messages to friend
	 */
	public void sendMessage(String to, String message) throws Exception {
		this.sendMessage(to, message, "message");
	}
	/**
	 * send messages to friend
	 */
	public void sendMessage(String to, String message, String type)
		throws Exception {
		this.sendMessage(to, message, type, null);
		return;
	}

	public void sendMessage(
		String to,
		String message,
		String type,
		String packageid)
		throws Exception {

		// Attaches the stored extension XML, if there is one.
		this.sendMessage(
			to,
			message,
			type,
			packageid,
			(this.msgExtension != null) ? this.msgExtension.toXML() : null);
		return;
	}

	public void sendMessage(
		String to,
		String message,
		String type,
		String packageid,
		String xml)
		throws Exception {
		// A null message returns without sending; a missing connection or target throws codes -107
		// and -106.
		if (message == null)
			return;
		if (connection == null)
			throw new InstantMessageException(
				-107,
				"Unconnect to the server");
		if (to == null)
			throw new InstantMessageException(
				-106,
				"Target is undefined");

		String target = to;
		if (target.indexOf("@") < 0) {
			target = new StringBuffer(String.valueOf(target)).append("@").append(
				this.getHost()).toString();
		}

		if (!this.isConnected()) {
			this.login();
		}

		Chat chat = connection.createChat(target);
		Message msg = chat.createMessage();

		((Packet) msg).setProperty(
			"type",
			(type == null) ? "message" : type);
		if (packageid != null)
			((Packet) msg).setProperty("packageid", packageid);
		msg.setBody(message);
		// Blank or null XML adds no extension.
		if (xml != null && !xml.trim().equals("")) {
			InstantMessageExtension entry = new InstantMessageExtension();
			entry.setXML(xml);
			((Packet) msg).addExtension(entry);

		}

		chat.sendMessage(msg);
		LogManager.out.log(msg.toXML());
		return;
	}

	private void setConnected(boolean connected) {
		this.connected = connected;
	}

	/**
	 * Reuses one extension object, replacing its XML on each call.
	 */
	public void setExtension(String extension) {
		if (msgExtension == null)
			msgExtension = new InstantMessageExtension();
		msgExtension.setXML(extension);
	}
	/**
	 * Set the host value.
	 * @param host The new host value.
	 */
	public void setHost(String host) {
		this.host = host;
	}
	/**
	 * Set the interval value.
	 * @param interval The new interval value.
	 */
	public void setInterval(int interval) {
		this.interval = interval;
	}

	/**
	 * Set the looper value.
	 * @param looper The new looper value.
	 */
	public void setLooper(int looper) {
		this.looper = looper;
	}

	/**
	 * Set the password value.
	 * @param password The new password value.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Set the port value.
	 * @param port The new port value.
	 */
	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * Set the resource value.
	 * @param resource The new resource value.
	 */
	public void setResource(String resource) {
		this.resource = resource;
	}

	/**
	 * Set the timeout value.
	 * @param timeout The new timeout value.
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * Set the user value.
	 * @param user The new user value.
	 */
	public void setUser(String user) {
		this.user = user;
	}

	public void subscribe(String user) {
		// Sends a subscribe presence from the stored user to the given user over the shared
		// connection.
		Presence ps = new Presence(Type.SUBSCRIBE);
		ps.setFrom(this.getUser());
		ps.setTo(user);
		connection.sendPacket(ps);
	}

	private void updatedEntries(Collection collection) {

		LogManager.in.log("roster updated : " + collection);
		firedRoster(
			new InstantRosterEvent(
				collection,
				this,
				1));
		return;
	}

	public void setMode(Mode mode) {
		// Sends an available presence with the given mode, rebuilt from the mode's string through
		// Mode.fromString.
		Presence presence = new Presence(Type.AVAILABLE);
		presence.setFrom(this.getUser());
		System.out.println(" Mode = " + mode.toString());
		System.out.println(" getPresenceForMode = " + presence.toXML());
		presence.setMode(Mode.fromString(mode.toString()));
		System.out.println(" getPresenceForMode = " + presence.toXML());
		connection.sendPacket(presence);
	}

	/**
	 * Builds the same presence as setMode but returns it instead of sending it.
	 */
	private Packet getPresenceForMode(Mode mode) {

		Presence presence = new Presence(Type.AVAILABLE);
		presence.setFrom(this.getUser());

		System.out.println(" Mode = " + mode.toString());
		System.out.println(" getPresenceForMode = " + presence.toXML());
		presence.setMode(Mode.fromString(mode.toString()));
		System.out.println(" getPresenceForMode = " + presence.toXML());
		return presence;
	}

}
