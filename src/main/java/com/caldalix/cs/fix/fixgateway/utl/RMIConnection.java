/*
 * Builds the service names used in an RMI registry, creates a local registry once per process, and
 * binds, unbinds and looks up remote objects. init must run before rebind or unbind, which throw
 * when no registry exists; lookup instead contacts a registry at a given host and port. Every
 * service name is prefixed with RMI_URL on both the binding side and the lookup side, so a name
 * bound here is found by the same plain name.
 */
package com.caldalix.cs.fix.fixgateway.utl;

import com.caldalix.cs.fix.fixgateway.log.LOGException;
import com.caldalix.cs.fix.fixgateway.log.LogDevice;

import java.io.FileDescriptor;
import java.rmi.RMISecurityManager;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Properties;

public class RMIConnection {


    public static final String RMI_URL = "RMI://rmi.registry.example/";

    /**
     * Set once by init and shared by rebind and unbind under the class lock; lookup uses its own
     * registry reference instead.
     */
    private static Registry registry = null;

    static {
        if ( System.getSecurityManager() == null ) {
            System.setSecurityManager( new RMISecurityManager() {
                public void checkLink(String arg0) {}

                public void checkRead(FileDescriptor arg0) {}

                public void checkRead(String arg0) {}

                public void checkRead(String arg0, Object arg1) {}

                public void checkWrite(FileDescriptor arg0) {}

                public void checkWrite(String arg0) {}

                public void checkDelete(String arg0) {}

                public void checkPropertiesAccess() {}

                public void checkPropertyAccess(String pkg) {}

                public void checkAccept(String host, int port) {}

                public void checkConnect(String host, int port) {}

                public void checkConnect(String host, int port, Object context) {}
            } );
        }
    }





    public static String getOperatorServerTagName (String senderId, String targetId) {
        return "Operator/FIXSession/" + senderId + "/" + targetId;
    }
    public static String getApplicationServerTagName (String application) {
        return "APP/FIXApplication/" + application;
    }
    /**
     * Example: "Operator/X" is returned unchanged, "FIXSession/A/B" becomes
     * "Operator/FIXSession/A/B", and "Risk" becomes "Operator/FIXApplication/Risk".
     */
    public static String getOperatorServerTagName (String application) {
        if (application.startsWith("Operator")) {
            return application;
        } else if (application.startsWith("FIX")) {
            return "Operator/" + application;
        } else {
            return "Operator/FIXApplication/" + application;
        }
    }
    /**
     * Returns the text after the first "Operator/", and 9 is that marker's length. Example:
     * "Operator/FIXSession/A/B" gives "FIXSession/A/B". Returns null when the marker is absent.
     */
    public static String getOperatorSubject(String tagName) {
        int pos = tagName.indexOf("Operator/");
        if (pos == -1)
            return null;
        return tagName.substring(pos + 9);
    }
    public static String getFixEngineRemoteServerName (String appName) {
        return "API/FIXApplication/" + appName;
    }
    public static String getOperatorMultiPoolServerName() {
        return "Operator/FIXEngineFactory";
    }
    public static String getFixEngineFactoryName() {
        return "API/FIXEngineFactory";
    }





    /**
     * The port comes from RMI_PORT; a missing or non-numeric value throws NumberFormatException.
     * Once the registry exists, later calls do nothing, whatever parameters they pass.
     */
    public static synchronized void init ( Properties parameters, LogDevice log ) throws RemoteException, LOGException {
        if ( registry == null ) {
            // first time we arrive here
            int portNo = Integer.parseInt ( parameters.getProperty("RMI_PORT")  );
            registry = LocateRegistry.createRegistry( portNo );
            log.put ( "Registered RMI port " + portNo, 0);
        }
    }

    public static synchronized void rebind ( String serviceName, Remote remote, LogDevice log ) throws RemoteException, LOGException {
        if ( registry != null ) {
            log.put ( "Registering RMI service " + serviceName + " ...", 0 );
            try {
                // Failures here are printed and not passed to the caller.
                registry.rebind ( RMI_URL + serviceName, remote );
            } catch (Exception e) {
                e.printStackTrace();
            }
            log.put ( "RMI service " + serviceName + " is ready.", 0 );
        } else {
            throw new RemoteException("RMI registry not initialized");
        }
    }

    public static synchronized void unbind ( String serviceName, LogDevice log ) throws Exception {
        if ( registry != null ) {
            // Throws NotBoundException when the name is not bound, and in that case nothing is
            // logged.
            registry.unbind( RMI_URL + serviceName );
            log.put ( serviceName + " un-registered." , 0 );
        } else {
            throw new Exception("RMI registry not initialized");
        }
    }


    /**
     * log may be null. Any failure while logging is ignored, so the original exception still
     * reaches the caller. Non-remote errors, such as an unbound name, come back wrapped in a
     * RemoteException.
     */
    public static Remote lookup ( String hostName, int port, String serviceName, LogDevice log ) throws RemoteException {
        try {
            if (log != null) {
                log.put ( "Trying to connect to RMI service //" + hostName + ":" + port + "/" + serviceName, 1);
            }
            Registry registry = LocateRegistry.getRegistry(hostName, port);
            Remote remote = registry.lookup(RMI_URL + serviceName);
            if (log != null) {
                log.put ( "Connected to //" + hostName + ":" + port + "/" + serviceName, 1);
            }
            return remote;
        } catch (RemoteException re) {
            try {
                if (log != null) {
                    log.put ( "Unable to connect to //" + hostName + ":" + port + "/" + serviceName + ": " + re, 1);
                }
            } catch (Exception e) {}
            throw re;
        } catch (Exception e) {
            try {
                if (log != null) {
                    log.put ( "Unable to connect to //" + hostName + ":" + port + "/" + serviceName + ": " + e, 1);
                }
            } catch (Exception ex) {}
            throw new RemoteException(e.toString(), e);
        }
    }


    public static void main ( String[] args ) {}
}
