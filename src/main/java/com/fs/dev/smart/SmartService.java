/*
 * Listens to a link and, for each MESSAGE event, creates an instance of the class named by
 * launcher; if that instance is an XMLDataInterface, it runs it on the message text inside a JDBC
 * transaction. main parses -class, -file and -name, fetches the link from SmartLink, registers the
 * service as its listener, connects, then starts the thread. run only waits, polling once a second
 * until a CRITICAL event sets critical, and then stops its thread.
 */
package com.fs.dev.smart;

import com.fs.bean.misc.ConnectionAdapter;
import com.fs.bean.misc.Trace;
import com.fs.bean.util.GlobalVariable;
import com.fs.dev.xml.XMLDataInterface;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;

/**
 * Smart装置后台服务
 */
public class SmartService extends Thread implements Serializable,SmartLinkListener 
{
	/**
	 * Fully qualified class name instantiated for each message; when it is null, main never
	 * connects and firedLauncher does nothing.
	 */
	private String launcher;
	/**
	 * Set by notifyMessage on a CRITICAL event and polled by run.
	 */
	private boolean critical= false;

    protected Connection getConnection() throws Exception {
        // Reads driver, URL, user and password from GlobalVariable, loads the driver by name and
        // opens a read-committed, auto-commit connection wrapped in a ConnectionAdapter;
        // firedLauncher switches auto-commit off afterwards.
        String adriver= (String) GlobalVariable.getVariable("DRIVER");
        String aurl= (String) GlobalVariable.getVariable("URL");
        String auser= (String) GlobalVariable.getVariable("USER");
        String apassword= (String) GlobalVariable.getVariable("PASSWORD");

        Trace.debug("loading "+adriver);
		Class.forName(adriver);
        Connection connection= DriverManager.getConnection(aurl,auser,apassword);
        connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
        connection.setAutoCommit(true);

        ConnectionAdapter cad= new ConnectionAdapter(connection);
        cad.setRelease(false);

        return cad;
    }
	/**
	 * 得到业务处理类名
	 * @return String
	 */
	public String getLauncher() 
	{
		return launcher;
	}
	/**
	 * 判定服务是否已经失效
	 * @return boolean
	 */
	protected boolean isCritical() 
	{
		return critical;
	}
	/**
	 * Command-line entry point
	 * @param args String[]
	 */
	public static void main(String[] args) 
	{
		try
		{
			// With no arguments, only the usage text is printed.
			if (args.length>0)
			{
				SmartService ss= new SmartService();
				SmartLink sm= new SmartLink();
                final int isz= args.length;

                for (int i= 0; i< isz; i++) {
					String para= args[i];

					if (para.equalsIgnoreCase("-class"))
					{
						if (args.length>i+1)
							ss.setLauncher(args[i+1]);
					}
					else if (para.equalsIgnoreCase("-file"))
					{
						if (args.length>i+1)
							sm.setConfigFile(args[i+1]);
					}
					else if (para.equalsIgnoreCase("-name"))
					{
						if (args.length>i+1)
							sm.setConfigName(args[i+1]);
					}
				}
				// Without -class, nothing connects and no thread starts.
				if (ss.getLauncher()!=null)
				{
					SmartLinkInterface si= sm.getSmartLinkInterface();
					// Registered before connect, so connection events raised during login already
					// reach the service.
					si.addSmartLinktListener(ss);
					long t1= System.currentTimeMillis();
					System.out.println("connecting ..."); 
					si.connect();
					long t2= System.currentTimeMillis();
					System.out.println("connected usage "+(t2-t1));
					// Reached only after connect returns; an exception from connect skips the
					// start and is printed below.
					ss.start();
				}
			}
			else
				SmartService.usage();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		catch (Throwable ex)
		{
			ex.printStackTrace();
		}
	}
	public void notifyMessage(SmartLinkEvent event) 
	{
		// Only MESSAGE and CRITICAL are acted on; APPROVE, REQUEST, CLOSED and ERROR are ignored.
		// Launcher exceptions are printed here, so they do not reach the adapter's firing loop.
		if (event==null)
			return;

		try
		{
			if (event.getType()==SmartLinkEvent.MESSAGE)
				firedLauncher(event);
			else if (event.getType()==SmartLinkEvent.CRITICAL)
				setCritical(true);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	public void run() 
	{
		while (!isCritical())
		{
	        try
	        {
	        	Thread.sleep(1000);
	        }
	        catch (Exception ex)
	        {}
		}
		// Reached once critical is set; the thread then stops itself.
		stop();
	}
	protected void setCritical(boolean critical) 
	{
		this.critical= critical;
	}
    public void setLauncher(String launcher) 
	{
		this.launcher= launcher;
	}
	public static void usage() 
	{
		System.out.println("USAGE "+SmartService.class);
		System.out.println("\t-class launch-class");
		System.out.println("\t-file config file");
		System.out.println("\t-name config name");
	}
	protected void firedLauncher(SmartLinkEvent event)throws Exception
	{
		// A new launcher instance is created for each message; an object that does not implement
		// XMLDataInterface is created and then discarded.
		if (event==null)
			return;

		// The text is the event source's toString, which SmartLinkAdapter sets to the message
		// body.
		String message= event.getSource().toString();
		
		if (message==null)
			return;
			
        if (getLauncher()!=null)
		{
        	Trace.debug("launch "+getLauncher());
        	Object object= Class.forName(getLauncher()).newInstance();
        	if (object instanceof XMLDataInterface)
        	{
        		Connection conn= null;

        		try
        		{
       	    		conn= getConnection();
       	    		// Auto-commit is off so that the launcher's init, loadXML and this method's
       	    		// commit form one transaction. A false return from loadXML is turned into an
       	    		// exception, so its work is rolled back.
       	    		conn.setAutoCommit(false);
       	
       	    		XMLDataInterface xdata= (XMLDataInterface)object;
       	    		HashMap map= new HashMap();

       	    		// Type, sender and composer reach the launcher through this map before the
       	    		// connection is set; TestService prints type and sender from it.
       	    		map.put("type",new Integer(event.getType()));
       	    		map.put("sender",event.getSender());
       	    		map.put("composer",event.getComposer());
       	    		xdata.init(map);
       	    		xdata.setConnection(conn);
       	    		if (!xdata.loadXML(message))
       	    			throw new Exception(getLauncher()+" can not execute completely");

       	    		conn.commit();
       	    		Trace.debug("commit work");
        		}
        		catch (Exception ex)
        		{
        			Trace.error(ex);
        			// Rollback errors are swallowed, and the original exception is rethrown to
        			// notifyMessage, which prints it.
        			Trace.debug("roll back work");
        			try
        			{
        				if (conn!=null)
        					conn.rollback();
        			}
        			catch (Exception ex1)
        			{}
        			throw ex;
        		}
                finally
                {
                    // Close is attempted whether the work committed or failed, and errors from
                    // close are ignored.
                    try
                    {
                    	if (conn!=null)
                    		conn.close();
                    }
                    catch (Exception ex1)
                    {}
                    System.gc();
                }
        	}
		}
	}
}
