/*
 * Remote factory that builds an engine from properties and returns the registry name
 * RemoteAPIClient then looks up.
 */
package com.caldalix.cs.fix.fixgateway.api.rapi;

import com.caldalix.cs.fix.fixgateway.api.FIXException;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Properties;

public interface RFIXEngineFactoryInterface extends Remote {
    public String constructFixEngine(Properties params) throws RemoteException, FIXException;
}
