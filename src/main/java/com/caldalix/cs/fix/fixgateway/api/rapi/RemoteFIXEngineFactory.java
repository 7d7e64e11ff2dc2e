/*
 * Exports over RMI a factory that builds FIX engine servers keyed by application name and starts
 * or stops them on a background thread. constructFixEngine reuses a running or queued server whose
 * MQ_ settings match. Otherwise it queues the old server in stoppingPool and a new one in
 * startingPool, then interrupts poolListener. The listener kills queued servers before starting
 * queued ones, moving each started server into pool. The constructor must run first, since it sets
 * the static props and log the listener uses and starts the listener.
 */
package com.caldalix.cs.fix.fixgateway.api.rapi;

import com.caldalix.cs.fix.fixgateway.api.FIXException;
import com.caldalix.cs.fix.fixgateway.api.InternalFixEngineFactory;
import com.caldalix.cs.fix.fixgateway.api.MultiAPI;
import com.caldalix.cs.fix.fixgateway.log.LogFactory;
import com.caldalix.cs.fix.fixgateway.utl.MultiConfig;
import com.caldalix.cs.fix.fixgateway.utl.RMIConnection;
import com.caldalix.cs.fix.fixgateway.utl.SetupFile;

import java.io.FileInputStream;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class RemoteFIXEngineFactory extends UnicastRemoteObject implements
		RFIXEngineFactoryInterface {
	private static final long serialVersionUID = 1L;
	private static Hashtable pool = new Hashtable();
	/**
	 * Servers waiting to start. Its monitor also guards the pool lookups in constructFixEngine, so
	 * a request waits while the listener is starting servers.
	 */
	private static Hashtable startingPool = new Hashtable();
	private static Hashtable stoppingPool = new Hashtable();
	private static java.util.Properties props;
	private int port = 0;
	private static LogFactory log = null;
	private String workDirectory = null;
	private String logDirectory = null;

	public RemoteFIXEngineFactory(java.util.Properties params, LogFactory log)
			throws RemoteException, FIXException {
		super();
		props = params;
		RemoteFIXEngineFactory.log = log;
		port = new SetupFile(params).getPropertyI("RMI_PORT");
		workDirectory = params.getProperty("WORK_DIRECTORY", "");
		logDirectory = params.getProperty("LOG_FILE_DIRECTORY", "");
		startServer(params, RMIConnection.getFixEngineFactoryName());
		poolListener.start();
	}

	private static void startWaitingServers() {
		synchronized (startingPool) {
			Enumeration i;
			String bindName = "";
			i = startingPool.keys();

			while (i.hasMoreElements()) {
				try {
					bindName = (String) i.nextElement();
					RemoteAPIServer server = (RemoteAPIServer) startingPool
							.get(bindName);
					// Removal happens only after a successful start, so a server whose start
					// throws stays queued and is retried on the next pass.
					server.startServer(props);
					pool.put(bindName, server);
					startingPool.remove(bindName);
				} catch (Exception e) {
					try {
						log.put("Error Starting server: " + bindName, 0);
					} catch (Exception ex) {
					}
					System.out.println("Error: " + e);
				}
			}
		}// end synchronized (startingPool)
	}

	private static void stopWaitingServers() {
		synchronized (stoppingPool) {
			Enumeration i;
			i = stoppingPool.keys();

			while (i.hasMoreElements()) {
				String bindName = "";
				try {
					bindName = (String) i.nextElement();
					RemoteAPIServer server = (RemoteAPIServer) stoppingPool.get(bindName);
					// A failed kill likewise leaves the server in stoppingPool, to be retried on
					// the next pass.
					server.kill();
					stoppingPool.remove(bindName);
				} catch (Exception e) {
					try {
						log.put("Error stopping server: " + bindName, 0);
					} catch (Exception ex) {}
					System.out.println("Error: " + e);
				}
			}
		}// end synchronized (stoppingPool)
	}

	// periodically stops and starts the queued servers; interrupted to act at once
	private static final Thread poolListener = new Thread(new Runnable() {
		public void run() {
			while (true) {
				// Stopping runs before starting, so an old server with the same bind name is
				// killed before its replacement starts.
				stopWaitingServers();
				startWaitingServers();
				try {
					// Sleeps 360000 ms (6 minutes). An interrupt from constructFixEngine ends the
					// sleep early, or makes the next sleep end at once if it arrives mid-pass.
					Thread.sleep(360000);

				} catch (Exception i) {
				}
			}
		}
	});

	private void startServer(java.util.Properties props, String remoteTagName)
			throws RemoteException, FIXException {
		RMIConnection.init(props, log);
		RMIConnection.rebind(remoteTagName, this, log);
	}

	public synchronized String constructFixEngine(
			java.util.Properties parameters) throws RemoteException,
			FIXException {
		String appName = parameters.getProperty("APPLICATION_NAME");
		String bindName = null;
		if (appName == null)
			throw new FIXException("Application Name was not defined");
		bindName = RMIConnection.getFixEngineRemoteServerName(appName);
		try {

			synchronized (startingPool) {
			RemoteAPIServer remote = (RemoteAPIServer) pool.get(bindName);
			if (remote != null) {
				// Unchanged MQ_ settings mean the existing server is reused and the same bind name
				// is returned.
				if (!isDifferent(remote.getProperties(), parameters))
					return bindName;
				stoppingPool.put(bindName, remote);
				pool.remove(bindName);
				poolListener.interrupt();
			} else {
				remote = (RemoteAPIServer) startingPool.get(bindName);
				if (remote != null) {
					if (!isDifferent(remote.getProperties(), parameters))
						return bindName;
					startingPool.remove(bindName);
				}
			}
			}// end synchronized (startingPool)

			// The request's configuration is overridden with this factory's RMI port and
			// directories before the engine server is created.
			MultiConfig
					.setAll(parameters, "RMI_PORT", String.valueOf(this.port));
			parameters.setProperty("WORK_DIRECTORY", this.workDirectory);
			parameters.setProperty("LOG_FILE_DIRECTORY", this.logDirectory);
			MultiConfig.setAll(parameters, "WORK_DIRECTORY",
					this.workDirectory);
			MultiConfig.setAll(parameters, "LOG_FILE_DIRECTORY",
					this.logDirectory);

			startingPool.put(bindName, InternalFixEngineFactory
					.createFixEngineServer(parameters, bindName, log, null));
			poolListener.interrupt();
			return bindName;
		} catch (Exception e) {
			throw new FIXException("Could not create engine", e);
		}
	}

	public static void main(String[] argv) throws Exception {
		String setup = argv[0];
		java.util.Properties param = new java.util.Properties();
		param.load(new FileInputStream(setup));
		new MultiAPI(param, null);
		// Sleeps forever to keep the process alive after MultiAPI is created.
		while (true) {
			Thread.sleep(1000);
		}
	}

	private boolean isDifferent(Properties oldProperties, Properties newProperties) {
		return MultiConfig.isDifferentByPrefix("MQ_", true, oldProperties, newProperties);
	}
}
