package com.caldalix.cs.fix.fixgateway.app;

import com.caldalix.cs.fix.fixgateway.api.FIXException;
import com.caldalix.cs.fix.fixgateway.log.LogFactory;
import com.caldalix.cs.fix.fixgateway.utl.Killable;
import com.caldalix.cs.fix.fixgateway.utl.KillablesList;
import com.caldalix.cs.fix.fixgateway.utl.RMIConnection;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Properties;

/**
 * this is the RMI server exposing a FIX application.
 * 
 * @see APPRemoteInterface
 */
public class APPServer extends UnicastRemoteObject implements APPRemoteInterface,
        Killable {
    private static final long serialVersionUID = 1L;
    // the wrapped application
    private APPInterface api = null;

    private String serviceName = null;

    private LogFactory log = null;



    /**
     * registers the application under the given service name, if an RMI host is configured
     * 
     * @param name
     *            the service name
     * @param props
     *            the configuration
     * @param apiObj
     *            the application to expose
     * @param log
     *            the log
     */
    public APPServer(String name, Properties props, APPInterface apiObj,
            LogFactory log) throws Exception {
        // Added to KillablesList before init, so it is listed even when nothing gets bound.
        KillablesList.add(this);
        // Without RMI_HOST, nothing is bound and serviceName stays null.
        if (!init(props, apiObj, log))
            return;
        serviceName = RMIConnection.getApplicationServerTagName(name);
        startServer();

    }

    /**
     * init all the required parameters* NOTE* this method MUST be called prior to start
     * 
     * @param props
     *            the configuration
     * @param apiObj
     *            the application to expose
     * @param log
     *            the log
     * @return false if no RMI host is configured
     */
    public boolean init(Properties props, APPInterface apiObj, LogFactory log)
            throws Exception, RemoteException {
        api = apiObj;
        this.log = log;

        String errorMsg = "";
        try {
            // errorMsg is the parameter name quoted in the FIXException. It is empty for failures
            // inside RMIConnection.init.
            errorMsg = "RMI_HOST";
            String host = props.getProperty("RMI_HOST");
            if (host == null)
                return false;
            errorMsg = "RMI_PORT";
            errorMsg = "";
            RMIConnection.init(props, log);
            return true;
        } catch (Exception e) {
            throw new FIXException(
                    "Parameter problem: [" + errorMsg + "]" + e);
        }
    }

    private void startServer() throws Exception {
        RMIConnection.rebind(serviceName, this, log);
    }

    private void stopServer() throws Exception {
        RMIConnection.unbind(serviceName, log);
    }

    /**
     * The remote calls below delegate directly to the wrapped application.
     */
    public void start() throws Exception {
        api.start();
    }

    public void stop() throws Exception {
        api.stop();
    }

    public Properties getProperties() throws RemoteException {
        return api.getProperties();
    }

    public int getState() {
        return api.getState();
    }

    /**
     * Unbind failures are printed, not rethrown, so kill never throws.
     */
    public void kill() {
        try {
            stopServer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
