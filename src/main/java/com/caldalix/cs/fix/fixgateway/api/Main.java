/*
 * Starts the gateway from one or more setup files named on the command line. It loads each file,
 * sets up a MAIN log writing to a file and the terminal, then passes the array to reloadSetup. A
 * background thread then processes each file: it creates the engine factory if MultiAPI has no
 * pool yet, then builds one application, several indexed applications, or bare FIX engines. After
 * every file is handled it starts all pooled applications. Applications live in a static pool
 * keyed by APPLICATION_NAME, and recreating one stops and kills the previous instance first. The
 * static log is set once, by main or by the first setLog call, and every thread here shares it.
 */
package com.caldalix.cs.fix.fixgateway.api;

import com.caldalix.cs.fix.fixgateway.api.rapi.RemoteFIXEngineFactory;
import com.caldalix.cs.fix.fixgateway.app.APPFactory;
import com.caldalix.cs.fix.fixgateway.app.APPInterface;
import com.caldalix.cs.fix.fixgateway.app.APPServer;
import com.caldalix.cs.fix.fixgateway.fixguidemo.FIXGUITest;
import com.caldalix.cs.fix.fixgateway.gnrl.Info;
import com.caldalix.cs.fix.fixgateway.log.LogDevice;
import com.caldalix.cs.fix.fixgateway.log.LogFactory;
import com.caldalix.cs.fix.fixgateway.utl.KillablesList;
import com.caldalix.cs.fix.fixgateway.utl.MultiConfig;
import com.caldalix.cs.fix.fixgateway.utl.RMIConnection;
import com.caldalix.cs.fix.fixgateway.utl.SetupFile;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * This application creates the application objects, as it is specified in the
 * setup file.
 */
public class Main {
	/**
	 * Maps APPLICATION_NAME to its APPInterface; createApplication is the only writer and
	 * runApplications iterates it.
	 */
	private static Hashtable pool = new Hashtable();
	
	private static Map readOnlyPool = Collections.unmodifiableMap(pool);

	static Map getReadOnlyPool() {
		return readOnlyPool;
	}

	/**
	 * Stays null until main or setLog assigns it; putLogLine falls back to standard output
	 * whenever log.put throws, including while log is still null.
	 */
	private static LogFactory log = null;
	
	/**
	 * Lets reloadSetup refuse a new reload while the previous thread is still alive.
	 */
	private static Thread reloadSetupThread = null;
	
	/**
	 * Holds the array the reload thread reads, assigned before that thread starts.
	 */
	private static SetupFile[] setups = null;
	
	public static void setLog(LogFactory log) {
		// The first non-null log wins; later calls are ignored.
		if (Main.log==null) {
			Main.log = log;
		}
	}
	public static void putLogLine(String msg, int level) {
		try {
			log.put(msg, level);
		} catch (Exception x) {
			System.out.println(msg);
		}
	}
	private static class TerminalLog implements LogDevice {
		int logLevel = 3;

		public TerminalLog(int logLevel) {
			this.logLevel = logLevel;
		}

		public void put(String logLine, int logLevel) {
			// Smaller levels are more important: with threshold 3, levels 0 to 3 are printed and
			// level 4 is dropped.
			if (logLevel <= this.logLevel)
				System.out.println(logLine);
		}

		public void flush() {
		}

		public void close() {
		}
	}
/**
 * This method reloads the setup file.
 * fileName - The setup file to be reloaded.
 * params - The MAIN properties.
 * This method is asynchronous, although only one reload is processed at a time. 
 */	
	public static void reloadSetup(Properties params, String fileName) throws Exception {
		// Wraps a single file into a one-element array so both overloads share the same reload
		// thread.
		SetupFile[] setups = new SetupFile[1];
		setups[0] = new SetupFile(params);
		setups[0].setFileName(fileName);
		reloadSetup(setups);
	}
	public static void reloadSetup(final SetupFile[] setups) throws Exception {
		// Only one reload runs at a time; a second call while the thread is alive throws
		// FIXException instead of queueing.
		if (reloadSetupThread != null && reloadSetupThread.isAlive()) {
			throw new FIXException("The previous reload is not done");
		}
		Main.setups =  setups;
		reloadSetupThread = new Thread(new Runnable() { 
			public void run() {
				try {
					String appName = null;
					SetupFile setup = null;
					// Each file is handled in its own try, so a failing file is logged and the
					// loop moves on to the next.
					for(int i=0; i< Main.setups.length; i++) {
						try {
							appName = "";
							setup = Main.setups[i];
							// setup files that failed to load are left as null
							if (setup == null) {
								continue;
							}
							// The factory and MultiAPI pool are set up only while MultiAPI has no
							// pool, using the first usable file; a failure is logged and that
							// file's applications are still processed.
							if (MultiAPI.pool() == null) {
								try {
									appName="FIXEngineFactory";
									new RemoteFIXEngineFactory(setup, log);
									MultiAPI.pool(setup, log);
									log.put("FIXEngineFactory is ready.", 0);
								} catch(Exception x) {
									log.put(setup.getFileName()+" - "+appName+": could not be created: "+x, 0);									
								}
							}
							// Three forms are checked in order: a single APPLICATION_NAME, indexed
							// APPLICATION_NAME[n], or bare engines via SENDER_COMP_ID or
							// SENDER_COMP_ID[0]; a file matching none does nothing.
							if ((appName = setup.getProperty("APPLICATION_NAME")) != null) {
								createApplication(setup.getFileName(), setup);
								log
										.put(setup.getFileName()
												+ " - "
												+ appName
											    + ": created.",0);

							} else if (setup.getProperty("APPLICATION_NAME[0]") != null) {
								// Each index j gets its own Properties set and its own try, so one
								// failing application does not block the rest; "Application[j]"
								// only names it in log lines.
								int count = MultiConfig.getConfigCount(setup);
								for (int j = 0; j < count; j++) {
									try {
										Properties appParam = MultiConfig.getConfigSet(j, setup);
										appName = appParam.getProperty("APPLICATION_NAME",
												"Application[" + j + "]");
										createApplication(setup.getFileName(), appParam);
										log.put(setup.getFileName() + " - "
														+ appName
														+ ": created successfully.", 0);
									} catch (Exception x) {
										log.put(setup.getFileName() + " - "
														+ appName + ": " + x,0);
										log.flush();
										handleException(x);
									}
								}
							}
							else if (setup.getProperty("SENDER_COMP_ID")!=null ||
								setup.getProperty("SENDER_COMP_ID[0]")!=null) {
								appName = "FIX Engines";
								MultiAPI.pool(setup, log).newAPI(setup, null);
								// No listener attaches to bare engines, so they are started here.
								MultiAPI.pool().attach(null);
								log.put(setup.getFileName() + " - "
												+ appName
												+ ": created successfully: "+MultiAPI.pool(), 0);
								log.flush();
							}
						} catch (Exception x) {
							log.put(setup.getFileName() + " - "
											+ appName + ": " + x, 0);
							log.flush();
							handleException(x);
						}
					}
					// Starts every application in the pool, including those created by earlier
					// reloads.
					runApplications();
				} catch (Exception x) {
					handleException(x);
				}
			}
		}) ;
		reloadSetupThread.start();
	}

	/**
	 * Rethrows to branch on the exception type: a FIXException is ignored because the caller
	 * already logged it, while any other exception also prints its stack trace.
	 */
	private static void handleException(Exception x) {
		try {
			throw x;
		} catch (FIXException xx) {
			return;
		} catch (Exception xx) {
			xx.printStackTrace();
			return;
		}
	}

	public static void main(String[] argv) throws Exception {

		// With no arguments, prints usage and exits with status 0.
		if (argv.length == 0) {
			System.out.println(Info.usage);
			System.exit(0);
		}

		if ("-credits".equalsIgnoreCase(argv[0])) {
			for (int i = 0; i < Info.credits.length; i++) {
				System.out.println(Info.credits[i]);
			}
			System.exit(0);
		}

		// The first file is loaded here only to configure the MAIN log and RMI, then loaded again
		// below as setups[0]; a load failure exits with status 4.
		SetupFile setup = new SetupFile(argv[0]);
		try {
			setup.load();
		} catch (Exception x) {
			System.out
					.println("Could not load file " + argv[0] + ": " + x);
			System.exit(4);
		}
		if (log == null) {
			log = new LogFactory("MAIN");
			// LOG_MAIN_LEVEL, default 3, is the threshold for both the log file and the terminal.
			int logLevel = setup.getPropertyI("LOG_MAIN_LEVEL", 3);
			log.attachLogFile("MAIN", 1, 
					setup.getProperty("LOG_FILE_DIRECTORY",""), logLevel);
			log.attachLog("TERMINAL", new TerminalLog(logLevel));
		}

		// Below 1440 minutes, a thread sleeps that many minutes and then exits the JVM; for
		// example 60 gives 60*60*1000 = 3,600,000 ms.
		if (Info.getUp() < 1440) {
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(Info.getUp() * 60 * 1000);
						log
								.put(
										"This evaluation copy of CALDALIX FIX Engine has reached its maximum up time. Shutting down...",
										0);
					} catch (Exception x) {
					}
					System.exit(0);
				}
			}).start();
		}
		// RMI setup failures are ignored and startup continues.
		try {
			RMIConnection.init(setup, log);
		} catch (Exception x) {
		}
		SetupFile[] setups =  new SetupFile[argv.length];
		for(int i=0; i<setups.length; i++) {
			try {
				setups[i] = new SetupFile(argv[i]);
				if (setups[i] != null) {
					setups[i].load();
					log.put(setups[i].getFileName() + ": loaded.", 0);
				}
			} catch (Exception x) {
				// A file that fails to load stays null, and the reload thread skips it.
				setups[i] = null;
				log.put(argv[i] + " - "
								 + ": " + x, 0);
				log.flush();
				handleException(x);
			}			
		}
		// The reload runs on its own thread; main only keeps the JVM alive with a sleep loop and
		// returns when interrupted.
		reloadSetup(setups);
		try {
			while (true)  {
				Thread.sleep(1000);
			}
		} catch (InterruptedException x) {
			return;
		}
	}

	final private static void createApplication(String fileName,
			Properties params) throws Exception {
		APPInterface app;		
		// APPLICATION_TYPE defaults to GUIDemo and is compared ignoring case; any other type goes
		// through APPFactory.
		String appType = params
				.getProperty("APPLICATION_TYPE", "GUIDemo");
		String ApplName = (String) params.getProperty("APPLICATION_NAME");
		// An application with the same name is stopped, removed and killed before its new engine
		// is built, so a failure afterwards leaves no entry under that name.
		app = (APPInterface) pool.get(ApplName);
		if (app != null) {
			app.stop();
			pool.remove(ApplName);
			KillablesList.kill(ApplName);
		}
		// Passes a null log so the factory builds a per-session log, with Main's log as the main
		// log.
		ManagedAPI fix = FixEngineFactory.createFixEngine(params, log, null);
		KillablesList.setEngineName(ApplName);
		if ("GUIDemo".equalsIgnoreCase(appType))
			app = new FIXGUITest(fileName, params, fix);
		else
			app = APPFactory.createAPPInterface(fix, params);
		new APPServer(ApplName, params, app, log);
		pool.put(ApplName, app);
	}
	/**
	 * A start failure is logged and the loop continues with the next application.
	 */
	private static void runApplications() throws Exception {
		Iterator iter = pool.values().iterator();
		while(iter.hasNext()) {
			try {
				((APPInterface)iter.next()).start();
			} catch(Exception x) {
				log.put(("Error in application:"+x), 0);
				log.flush();
			}
		}					
	}
}
