package com.caldalix.cs.fix.fixgateway.app;

import com.caldalix.cs.fix.fixgateway.log.LogFactory;
import com.caldalix.cs.fix.fixgateway.utl.RMIConnection;

import java.rmi.RMISecurityManager;
import java.util.Properties;

public class APPServerTest {
	public final static int STOP = 2;
	public final static int START = 1;

	/**
	 * simple application used for the test
	 */
    static class APPInterfaceImpl implements APPInterface {
	public final static int START = 1;
	public final static int STOP = 0;
	public APPInterfaceImpl(){
	}
	Properties props = null;
	/**
	 * Starts at 0, equal to APP_STOPPED, until start sets 1, equal to APP_STARTED.
	 */
	int status;
	public APPInterfaceImpl(Properties props){
	    this.props = props;
	}
	public void start() {
	status = START;
	}

	public void stop() {
	    status = STOP;
	}

    public Properties getProperties() {
	return props;
    }

    public int getState() {
	return status;
    }

    }

	public static void main(String[] args) throws Exception {
		String testName = "TEST";
		Properties props = new Properties();
		props.setProperty("RMI_PORT", "9999");
		props.setProperty("RMI_HOST", "127.0.0.1");
        APPInterface app = new APPInterfaceImpl(props);
        // APPServer registers this same app object, so a remote start changes app's status too.
        new APPServer(testName, props, app, new LogFactory("APPL"));
		System.out.println("APPServer was created");

		String fullServiceName = RMIConnection
				.getApplicationServerTagName(testName);

		if (System.getSecurityManager() == null) {
			// The no-op checkConnect overrides let the RMI lookup open connections under the
			// security manager.
			System.setSecurityManager(new RMISecurityManager() {
				public void checkConnect(String host, int port) {
				}

				public void checkConnect(String host, int port, Object context) {
				}
			});
			System.out.println("SecurityManager was created");
		}
        // Uses the same host, port and tag name the server was bound with.
        APPRemoteInterface rmiApp = (APPRemoteInterface) RMIConnection.lookup(
				 "127.0.0.1", 9999, fullServiceName,
				null);
        rmiApp.start();


        System.out.println("Getting props file:" + rmiApp.getProperties());
        int rmiState = rmiApp.getState();
        // Both sides should read 1 after the remote start.
        if (rmiState != app.getState())
            System.out.println("error state are differnt");
        if (rmiApp.getState() != APPInterface.APP_STARTED)
            System.out.println("error state is " + rmiApp.getState());

    }
}
