/*
 * Command-line client that loads a SmartLinkInterface bean from a Spring XML config and either
 * waits for messages or sends one. In launcher mode it registers itself for message and roster
 * callbacks, connects, and runs as a thread that sleeps until a control message sets the critical
 * flag. Each plain message then creates the launcher class afresh and hands it the text. In send
 * mode it connects, optionally sets the target, and sends one message.
 */
package com.fs.dev.smart;

import java.io.Serializable;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.InputStreamResource;

/**
 * SmartLink object demo :
 *
 * It is to use im configuration smart_config.xml
 * to configure the parameters, blah ...
 *
 *
 * there are several parameters available :
 *
 *     -class to run SmartMessageListener class
 *
 * that declared in SmartListener's Thread.
 *
 *     -file to load from a file named < file name >
 *
 * without dir index,but by System.getProperty("file.separator").
 *
 *     -name to load the named roster headed segment in
 * smart_config.xml under targeted folder.
 *
 *     -msg to send a message going
 *
 *     -target explicit message target
 *
 * following a testing for the use of SmartLink :
 *
 * java com.fs.dev.smart.SmartLink
 *            -class launcher
 *            -file smart_config.xml
 *            -name qlink
 *
 */
public class SmartLink extends Thread implements Serializable,
	SmartLinkListener,SmartRosterListener {
	
	/**
	 * This is the bean name looked up in the config; smart.name or -name replace it.
	 */
	private String configName = "smartlink";
	/**
	 * This file is searched for under smart.config or on the classpath; smart.file or -file
	 * replace it.
	 */
	private String configFile = "smart_config.xml";
	private String launcher;
	/**
	 * A type 5 message sets this flag, and run polls it to end the thread.
	 */
	private boolean critical = false;
	
	public SmartLink() {
		initialize();
	}

	/**
	 * A new launcher instance is made for every message through its no-argument constructor; an
	 * object that is not a SmartMessageListener is made and left unused. A null launcher name
	 * makes the call do nothing.
	 */
	protected void firedLauncher(java.lang.String message)
		throws Exception {
		if (message == null) return;
		
		if (getLauncher() != null) {
			System.out.println("launch "+getLauncher());
			Object object = Class.forName(getLauncher()).newInstance();
            if (object instanceof SmartMessageListener) {
                SmartMessageListener sm = (SmartMessageListener)object;
                sm.notifyMessage(message);
            }
		}		
	}

	public String getConfigFile() { return configFile;}
	
	public String getConfigName() { return configName;}

	/**
	 * Sources are tried in a fixed order: first the given URL, then the smart.config property. If
	 * that property names an existing directory, the directory plus the config file is returned at
	 * once, for example /etc/smart gives /etc/smart/smart_config.xml; an existing plain file is
	 * returned directly. Otherwise, while no stream is open, four classpath forms are tried. The
	 * loading messages print whether or not a lookup succeeds, and the result can be null.
	 */
	protected java.io.InputStream getInputStream(java.net.URL url) {
		java.io.InputStream is = null;
		
		if (url != null) {
			try {
				is = url.openStream();
				System.out.println("loading "+url);
			} catch (Exception ex) {
				// ignore this
			}
		}

        String filename = getConfigFile();
		String propname = "smart.config";
		String filedir = System.getProperty(propname);
		
		try {
			if (filedir != null) {
				java.io.File f = new java.io.File(filedir);
				if (f.exists()) {
					if (f.isDirectory()) {
						String fullfilename = filedir+System.getProperty("file.separator")+filename;
						System.out.println("loading "+fullfilename);
						return new java.io.FileInputStream(fullfilename);
					} else {
						System.out.println("loading "+filedir);						
						return new java.io.FileInputStream(filedir);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		
		if (is == null) {
			try {
				is = classLoader.getResourceAsStream(filename);
				System.out.println("loading "+filename);
			} catch (Exception ex) {
				// ignore this
			}
		}
		
		if (is == null) {
			try {
				is = classLoader.getResourceAsStream("/"+filename);
				System.out.println("loading /"+filename);
			} catch (Exception ex) {
				// ignore this
			}
		}
		
		if (is == null) {
			try {
				is = classLoader.getResourceAsStream("META-INF/"+filename);
				System.out.println("loading META-INF/"+filename);
			} catch (Exception ex) {
				// ignore this
			}
		}
		
		if (is == null) {
			try {
				is = classLoader.getResourceAsStream("/META-INF/"+filename);
				System.out.println("loading /META-INF/"+filename);
			} catch (Exception ex) {
				// ignore this
			}
		}
		return is;
	}
	
	public String getLauncher() { return launcher;}

	public SmartLinkInterface getSmartLinkInterface()
		throws Exception {
		return getSmartLinkInterface(getConfigName());
	}
	
	/**
	 * The constructor calls this, so system properties set the defaults before main applies any
	 * flags; blank values are ignored.
	 */
	private void initialize() {
		// do some initialize here
		String smartname = System.getProperty("smart.name");
		String smartfile = System.getProperty("smart.file");
					
		if (smartname != null && !smartname.trim().equals("")) {
			setConfigName(smartname);
		}

		if (smartfile != null && !smartfile.trim().equals("")) {
			setConfigFile(smartfile);
		}
	}

	protected boolean isCritical() {
		return critical;
	}

	/**
	 * Flags are case-insensitive, and each takes the next argument as its value; a flag is skipped
	 * when that value is missing. A launcher class selects listen mode even when -msg is also
	 * given, and send mode runs only when -msg is given without -class.
	 */
	public static void main(String[] args) {
		try {
			if (args.length > 0) {
				String msg = null;
				String target = null;
				SmartLink sm = new SmartLink();

				for (int i = 0,isz = args.length; i < isz; i++) {
					String para = args[i];
					if (para.equalsIgnoreCase("-class")) {
						if (args.length > (i + 1)) sm.setLauncher(args[i+1]);
					} else if (para.equalsIgnoreCase("-file")) {
						if (args.length > (i + 1)) sm.setConfigFile(args[i+1]);
					} else if (para.equalsIgnoreCase("-name")) {
						if (args.length > (i + 1)) sm.setConfigName(args[i+1]);
					} else if (para.equalsIgnoreCase("-msg")) {
						if (args.length > (i + 1)) msg = args[i+1];
					} else if (para.equalsIgnoreCase("-target")) {
						if (args.length > (i + 1)) target = args[i+1];
					}
				}

				if (sm.getLauncher() != null) {
					com.fs.dev.smart.SmartLinkInterface si = sm.getSmartLinkInterface();
					si.addSmartLinktListener(sm);
					si.addSmartRosterListener(sm);
										
					long t1 = System.currentTimeMillis();
					System.out.println("connecting ...");
					si.connect();
					long t2 = System.currentTimeMillis();
					System.out.println("connected usage "+(t2-t1));
					sm.start();
				} else if (msg != null) {
					com.fs.dev.smart.SmartLinkInterface si = sm.getSmartLinkInterface();
					
					long t1 = System.currentTimeMillis();
					System.out.println("connecting ...");
					si.connect();
					long t2 = System.currentTimeMillis();
					System.out.println("connected usage "+(t2-t1));					

					if (target != null) si.setTarget(target);
					si.send(msg);
				}
			} else {
				usage();
			}
		} catch (Exception ex) {
            ex.printStackTrace();
        } catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * When the debug system property is set, the composer is cast to SmartLinkInterface to print
	 * its extension. For type 0, the event source's string form is the text passed to the
	 * launcher; exceptions from the launcher are printed and do not stop the listener.
	 */
	public void notifyMessage(com.fs.dev.smart.SmartLinkEvent event) {
		if (event == null) return;
		if (System.getProperty("debug") != null) {
			// Here get extension as you like
			SmartLinkInterface si = (SmartLinkInterface)event.getComposer();
			System.out.println("msg-ext : "+si.getExtension());
		}
		
		try {
			// type 0 is a plain message, type 5 a control message
			if (event.getType() == 0) {
				firedLauncher(event.getSource().toString());
			} else if (event.getType() == 5) {
				setCritical(true);
				// This must be a special message that can control
				// the lifecycle for the current thread.
				// Proccessing the stop here
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}		
	}

	/**
	 * Roster types 0 to 3 map to added, updated, deleted and changed; any other type prints an
	 * empty mode.
	 */
	public void notifyRoster(com.fs.dev.smart.SmartRosterEvent event) {
		// process roster updates
		String mode = event.getType() == 0 ? "added" : 
					  event.getType() == 1 ? "updated" :
					  event.getType() == 2 ? "deleted" :
					  event.getType() == 3 ? "changed" : "";
		
		System.out.println("notify roster : "+event.getSource()+" "+mode);
	}
	
	/**
	 * The critical flag is checked once a second and interruptions are ignored, so the thread can
	 * take up to about a second after a control message before it stops itself.
	 */
	public void run() {
		while(!isCritical()) {
			try {
				sleep(1000);
			} catch (Exception ex) {
				;
			}
		}
		
		stop();
	}
	
	public void setConfigFile(String configFile) {
		this.configFile = configFile;
	}

	public void setConfigName(String configName) {
		this.configName = configName;
	}

	protected void setCritical(boolean critical) {
		this.critical = critical;
	}

	public void setLauncher(String launcher) {
		this.launcher = launcher;
	}

	public static void usage() {
		System.out.println("USAGE "+SmartLink.class);
		System.out.println("\t-class launch-class");
		System.out.println("\t-file config file");
		System.out.println("\t-name config name");
	}

	/**
	 * Each call reads the config stream afresh and builds a new Spring XmlBeanFactory from it; no
	 * URL is passed, so only smart.config and the classpath are searched. The bean must implement
	 * SmartLinkInterface or the cast throws ClassCastException; its details are printed as
	 * user@host/resource -> target.
	 */
	public SmartLinkInterface getSmartLinkInterface(String beanName)
		throws Exception {
		SmartLinkInterface result = null;
		InputStreamResource resource = new InputStreamResource(getInputStream(null));
		BeanFactory factory = new XmlBeanFactory(resource);
		System.out.println(factory.getBean(beanName));
		result = (SmartLinkInterface)factory.getBean(beanName);
		System.out.println(result.getUser()+"@"+result.getHost()+"/"+result.getResource()+" -> "+result.getTarget());
		return result;
	}

}
