/*
 * Wraps a lazily created InstantMessage client behind the SmartLinkInterface contract.
 * Configuration and send calls are forwarded to that client, and its message, connection and
 * roster callbacks are turned into SmartLinkEvent and SmartRosterEvent notifications for
 * registered listeners. getIM builds the client on first use and registers this adapter as its
 * listener, so every delegating method shares that one instance until close or reconnect drops it.
 * reconnect copies the client's settings, discards the client, builds a fresh one and logs in
 * again. send and request retry once through reconnect, and a non-critical connection error starts
 * a background thread whose run loop keeps calling reconnect.
 */
package com.fs.dev.smart;

import com.fs.dev.im.InstantConnectionListener;
import com.fs.dev.im.InstantMessage;
import com.fs.dev.im.InstantMessageEvent;
import com.fs.dev.im.InstantMessageListener;
import com.fs.dev.im.InstantRosterEvent;
import com.fs.dev.im.InstantRosterListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Vector;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;

/**
 * 网络通讯设备适配器
 */
public class SmartLinkAdapter implements Runnable,SmartLinkInterface,InstantMessageListener,InstantConnectionListener,InstantRosterListener {
	/**
	 * Only setURL and getURL touch this value; no other method in this class reads it.
	 */
	private String url= null;
    /**
     * Default recipient address used by send, request and approve; it stays null until setTarget
     * is called.
     */
    private String target= null;
    /**
     * Vector of SmartLinkListener, created on the first add; firedMessage returns early while it
     * is still null.
     */
    private Vector listeners;
    private Vector rosterlisteners;
    /**
     * The shared client. getIM creates it on demand, and close and reconnect set it back to null
     * so that the next getIM builds a new one with fresh listener registrations.
     */
    InstantMessage im= null;
    /**
     * Reconnect thread started by connectionError; run clears it once reconnect succeeds.
     */
    private Thread t= null;
    /**
     * When false, connectionError still fires its event but starts no reconnect thread.
     */
    private boolean auto_recon_flag=true;
    public SmartLinkAdapter() {
        super();
    }
    public SmartLinkAdapter(String host) {
        super();
        // setHost goes through getIM, so the client already exists once this constructor returns.
        setHost(host);
    }
    public void accept(String target,String message) throws Exception {
        // The third argument is the message type label; reject and response make the same call
        // with "reject" and "response".
        getIM().sendMessage(target, message, "accept");
    }
    public void addSmartLinktListener(SmartLinkListener listener) {
        if (listener==null)
            return;

        if (listeners==null)
            listeners= new Vector();

        // Holding the lock across contains and addElement keeps the duplicate check and the insert
        // together, so the same listener is registered at most once.
        synchronized (listeners) {
            if (!listeners.contains(listener))
                listeners.addElement(listener);
        }
    }
    public void addSmartRosterListener(SmartRosterListener listener) {
        if (listener==null)
            return;

        if (rosterlisteners==null)
            rosterlisteners= new Vector();

        synchronized (rosterlisteners) {
            if (!rosterlisteners.contains(listener))
                rosterlisteners.addElement(listener);
        }
    }
    public boolean approve(String message,String title) throws Exception {
    	// Asks the default target for authorization; the boolean comes straight from
    	// InstantMessage.isAuthorize.
    	return getIM().isAuthorize(getTarget(),message,title);
    }
    public void close() throws Exception {
    	if (im!=null)
    		im.close();
    	// The field is cleared only after close returns normally, so a later call through getIM
    	// builds a fresh client instead of reusing the closed one.
    	im= null;
    }
    public boolean connect() throws Exception {
    	return getIM().login();
    }
    public void connectionClosed() {

        // The sender recorded here is this adapter's own user, not a remote party.
        firedMessage(new SmartLinkEvent("Connection closed",this,getUser(),SmartLinkEvent.CLOSED));
    }
    public void connectionError(Exception ex) {
    	// Any exception starts as ERROR. It becomes CRITICAL only when it is an XMPPException with
    	// no XMPPError attached, so a plain IOException, for example, stays ERROR.
    	int errorType = SmartLinkEvent.ERROR;
    	
    	if (ex instanceof XMPPException)
    	{
    		if (((XMPPException)ex).getXMPPError()==null)
    			errorType = SmartLinkEvent.CRITICAL;
    	}
        firedMessage(new SmartLinkEvent(ex.getMessage(),this,getUser(),errorType));
        // A CRITICAL error fires its event but never reconnects; SmartService ends its wait loop
        // when it receives one.
        if (errorType != SmartLinkEvent.CRITICAL)
        {
	        if (auto_recon_flag)
	        {
	        	// Each non-critical error with auto reconnect on starts a new thread running run()
	        	// and overwrites t with it.
	        	t= new Thread(this);
	        	t.start();
	        }
        }
    }
    public void createAccount() throws Exception {
    	// Registers an account with the user and password already set on the client, so setUser
    	// and setPassword must be called first.
    	getIM().createAccount(getIM().getUser(),getIM().getPassword());
    }
    public void deleteAccount() throws Exception {
    	getIM().deleteAccount();
    }
    public void disconnect() throws Exception {
    	getIM().logout();
    }
    /**
     * Notifies listeners from a clone taken under the lock, so the lock is not held during
     * callbacks and list changes made by a listener do not affect this pass. A listener that
     * throws stops delivery to the ones after it.
     */
    protected void firedMessage(SmartLinkEvent event) {
        if (listeners==null)
            return;

        Vector l;
        synchronized (listeners) {
            l= (Vector) listeners.clone();
        }
        for (int i = 0; i < l.size(); i++) {
            SmartLinkListener launcher= (SmartLinkListener) l.elementAt(i);
            launcher.notifyMessage(event);
        }
    }
    /**
     * Same snapshot-then-notify approach as firedMessage, applied to roster listeners.
     */
    protected void firedRoster(SmartRosterEvent event) {
        if (rosterlisteners==null)
            return;

        Vector l;
        synchronized (rosterlisteners) {
            l= (Vector) rosterlisteners.clone();
        }
        for (int i = 0; i < l.size(); i++) {
            SmartRosterListener launcher= (SmartRosterListener) l.elementAt(i);
            launcher.notifyRoster(event);
        }
    }
    public String getHost() {
        return getIM().getHost();
    }
    /**
     * Every getter and setter in the class passes through here, so even a getter builds and
     * registers a client when none exists.
     */
    protected InstantMessage getIM() {
    	if (im== null)
        {
            im= new InstantMessage();
			im.addInstantConnectionListener(this);
			im.addInstantMessageListener(this);
			im.addInstantRosterListener(this);
        }
        return im;
    }
    public int getInterval() {
        return getIM().getInterval();
    }
    
    public String getPassword() {
        return getIM().getPassword();
    }
    public int getPort() {
        return getIM().getPort();
    }
    public String getResource() {
        return getIM().getResource();
    }
    public String getStatus(String target) {
        return getIM().getStatus(target);
    }
    public String getTarget() {
        return target;
    }
    public int getTimeout() {
        return getIM().getTimeout();
    }
    public String getURL() {
        return url;
    }
    public String getUser() {
        return getIM().getUser();
    }
    public boolean isAvailable(String target) {
    	// A target counts as available whenever getStatus returns any non-null string, whatever
    	// that string holds.
    	String state;
    	
    	state = getIM().getStatus(target);
        if (state==null)
            return false;
        else
            return true;
    }
    public boolean isConnected() throws Exception {
        return getIM().isConnected();
    }
    /**
     * Tester only
     * @param args String[]
     */
    public static void main(String[] args) {
        // Options -u, -p, -h, -port and -t set user, password, host, port and target. Anything
        // still null is prompted for on standard input, and then each typed line is sent to the
        // target.
        try {
			BufferedReader rd= new BufferedReader(new InputStreamReader(System.in));
            SmartLinkAdapter sm= new SmartLinkAdapter();

			if (args.length>0)
            {
                final int isz= args.length;

                // A value is read from the argument after its option when one exists; a missing
                // value is ignored. A non-numeric -port value makes parseInt throw, which the
                // catch below prints.
                for (int i= 0; i< isz; i++) {
                    String para= args[i];

                    if (para.equalsIgnoreCase("-u"))
                    {
                        if (args.length>i+1)
                            sm.setUser(args[i+1]);
                    }
                    else if (para.equalsIgnoreCase("-p"))
                    {
                        if (args.length>i+1)
                            sm.setPassword(args[i+1]);
                    }
                    else if (para.equalsIgnoreCase("-h"))
                    {
                        if (args.length>i+1)
                            sm.setHost(args[i+1]);
                    }
                    else if (para.equalsIgnoreCase("-port"))
                    {
                        if (args.length>i+1)
                            sm.setPort(Integer.parseInt(args[i+1]));
                    }
                    else if (para.equalsIgnoreCase("-t"))
                    {
                        if (args.length>i+1)
                            sm.setTarget(args[i+1]);
                    }
                }
            }

            if (sm.getHost()==null)
            {
                System.out.print("Host : ");
                String host= rd.readLine();

                sm.setHost(host);
            }

            if (sm.getUser()==null)
            {
                System.out.print("User : ");
                String user= rd.readLine();

                sm.setUser(user);
            }

            if (sm.getPassword()==null)
            {
                System.out.print("Password : ");
                String pwd= rd.readLine();

                sm.setPassword(pwd);
            }

            if (sm.getTarget()==null)
            {
                System.out.print("Target : ");
                String target= rd.readLine();

                sm.setTarget(target);
            }

            sm.connect();
            System.out.println("connected to "+sm.getHost());
			System.out.print("Enter message (q-quit) : ");
			String msg= rd.readLine();
			// Typing "q" ends the loop, and so does end of input, when readLine returns null.
			while ((msg!=null)&& (!msg.equals("q")))
			{
				sm.send(msg);
				System.out.print("Enter message (q-quit) : ");
				msg= rd.readLine();
			}
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    public void notifyConsent(InstantMessageEvent e) {
    	// The cast requires the event source to be a Smack Message. Its body becomes the
    	// SmartLinkEvent source and its from address the event sender.
    	Message msg= (Message)e.getSource();
        firedMessage(new SmartLinkEvent(msg.getBody(),this,msg.getFrom(),SmartLinkEvent.APPROVE));
    }
    public void notifyMessage(InstantMessageEvent e) {
    	Message msg= (Message)e.getSource();
        firedMessage(new SmartLinkEvent(msg.getBody(),this,msg.getFrom(),SmartLinkEvent.MESSAGE));
    }
    public void notifyRequest(InstantMessageEvent e) {
    	Message msg= (Message)e.getSource();
        firedMessage(new SmartLinkEvent(msg.getBody(),this,msg.getFrom(),SmartLinkEvent.REQUEST));
    }
    public void notifyRoster(InstantRosterEvent event) {
        // The roster event's source and type pass through unchanged; only the composer becomes
        // this adapter.
        firedRoster(new SmartRosterEvent(event.getSource(),this,event.getType()));
    }
    public void reconnect() throws Exception {
        // All seven settings are read before closing, because clearing im discards them. getIM
        // then builds a new client, and each setter below copies one value back before login.
        // Extension and presence mode are not among the copied values.
        String host= getIM().getHost();
        String user= getIM().getUser();
        String password= getIM().getPassword();
        String resource= getIM().getResource();
        int port= getIM().getPort();
        int interval= getIM().getInterval();
        int timeout= getIM().getTimeout();

        try
        {
        	// Errors while closing the old client are swallowed so that rebuilding can go ahead;
        	// im is non-null here because getIM ran above.
        	im.close();
        }
        catch (Exception ex)
        {}
        im= null;

        getIM().setHost(host);
        getIM().setUser(user);
        getIM().setPassword(password);
        getIM().setResource(resource);
        getIM().setPort(port);
        getIM().setInterval(interval);
        getIM().setTimeout(timeout);
        // An exception from connect propagates and leaves the new, unconnected client in im.
        connect();
    }
    /**
     * Send a reject message to the guest
     * @param target String the guest address (for example :aaa@bbb)
     * @param message String the message
     * @throws Exception
     */
    public void reject(String target,String message) throws Exception {
        getIM().sendMessage(target, message, "reject");
    }
    /**
     * Send data to the default target
     * @param message String the message
     * @return String the response
     * @throws Exception
     */
    public synchronized String request(String message) throws Exception {
    	// On any failure the client is rebuilt through reconnect and the request is tried once
    	// more; a second failure propagates. Both request methods are synchronized on this
    	// adapter, so their attempts and retries never overlap.
    	try
    	{	
    		return getIM().requestMessage(getTarget(),message);
    	}
    	catch (Exception ex)
    	{
            reconnect();
            return getIM().requestMessage(getTarget(),message);
    	}
    }
    /**
     * Return data to the guest
     * @param target String the guest address (for example :aaa@bbb)
     * @param message String the message
     * @throws Exception
     */
    public void response(String target,String message) throws Exception {
        getIM().sendMessage(target, message, "response");
    }
    public void run() {
        // Keeps calling reconnect until it succeeds, printing each failure and waiting 60000 ms,
        // one minute, before the next attempt.
        boolean flag = true;

        while (flag)
        {
            try
            {
                System.out.println("try to reconnect ...");
                reconnect();
                // t is stopped only when it refers to a thread other than the current one;
                // clearing it afterwards leaves breakReConnection nothing to stop.
                if (t!=null && t!=Thread.currentThread())
                    t.stop();
                t= null;
                flag = false;
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                try
                {
                	Thread.sleep(60000);
                }
                catch (Exception e)
                {}
            }
        }
    }
    /**
     * Send data to the default target
     * @param message String the message
     * @throws Exception
     */
    public void send(String message) throws Exception {
    	// Uses the same single retry through reconnect as request, but this method is not
    	// synchronized.
    	try
    	{	
    		getIM().sendMessage(getTarget(), message);
    	}
    	catch (Exception ex)
    	{
            reconnect();
            getIM().sendMessage(getTarget(), message);
    	}
    }
    /**
     * Send data to the default target
     * @param message String the message
     * @param type String
     * @throws Exception
     */
    public void send(String message,String type) throws Exception {
        // Unlike send(String), a failure here is not retried.
        getIM().sendMessage(getTarget(), message,type);
    }
    public void setHost(String host) {
        getIM().setHost(host);
    }
    public void setInterval(int interval) {
            getIM().setInterval(interval);
    }
    public void setPassword(String password) {
        getIM().setPassword(password);
    }
    public void setPort(int port) {
        getIM().setPort(port);
    }
    public void setResource(String resource) {
        getIM().setResource(resource);
    }
    public void setTarget(String target) {
        this.target= target;
    }
    public void setTimeout(int interval) {
            getIM().setTimeout(interval);
    }
    public void setURL(String url) {
        this.url= url;
    }
    public void setUser(String user) {
        getIM().setUser(user);
    }
    public void subscribe(String target) {
    	getIM().subscribe(target);
    }
    public void breakReConnection()
    {
    	// t is read once into a local so that the null check and the stop act on the same thread
    	// reference.
    	Thread reconnector= t;
    	if (reconnector!=null)
    		reconnector.stop();
    }
	public void setAutoreconnect(boolean _auto_recon_flag)
	{
		auto_recon_flag= _auto_recon_flag;
	}
	public void accept(String target,String message,String extension) throws Exception 
	{
        // Passes null in fourth position and the extension last; the extension variants of reject,
        // response and send use the same form.
        getIM().sendMessage(target, message, "accept",null,extension);
	}
	public boolean approve(String message,String title,String extension) throws Exception 
	{
    	return getIM().isAuthorize(getTarget(),message,title,extension);
	}
	public String getExtension() 
	{
		return getIM().getExtension();
	}
	public void reject(String target,String message,String extension) throws Exception 
	{
        getIM().sendMessage(target, message, "reject",null,extension);
	}
	public synchronized String request(String message,String extension) throws Exception 
	{
    	try
    	{	
    		return getIM().requestMessage(getTarget(),message,extension);
    	}
    	catch (Exception ex)
    	{
            reconnect();
            return getIM().requestMessage(getTarget(),message,extension);
    	}
	}
	public void response(String target,String message,String extension) throws Exception 
	{
        getIM().sendMessage(target, message, "response",null,extension);
	}
	public void send(String message,String type,String extension) throws Exception 
	{
        getIM().sendMessage(getTarget(), message,type,null,extension);
	}
	public void setExtension(String xml) 
	{
		getIM().setExtension(xml);
	}
    public void setMode(int _smartmode) 
    {
    	// Codes 0 to 5 map in order to AVAILABLE, AWAY, CHAT, DO_NOT_DISTURB, EXTENDED_AWAY and
    	// INVISIBLE; for example, 3 selects DO_NOT_DISTURB. Any other value leaves the client's
    	// mode untouched.
    	switch (_smartmode)
    	{
    		case 0	:
    			getIM().setMode(Presence.Mode.AVAILABLE);
    			break;
    		case 1	:
    			getIM().setMode(Presence.Mode.AWAY);
    			break;
    		case 2	:
    			getIM().setMode(Presence.Mode.CHAT);
    			break;
    		case 3	:
    			getIM().setMode(Presence.Mode.DO_NOT_DISTURB);
    			break;
    		case 4	:
    			getIM().setMode(Presence.Mode.EXTENDED_AWAY);
    			break;
    		case 5	:
    			getIM().setMode(Presence.Mode.INVISIBLE);
    			break;
    	}
    }
}
