package com.caldalix.cs.fix.fixgateway.app;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Properties;

/**
 * the remote interface for a FIX application
 */
public interface APPRemoteInterface extends Remote {
	/**
	 * start the application
	 */
	public void start() throws Exception;

	/**
	 * stop the application
	 */
	public void stop() throws Exception;



	/**
	 * Find out the current state of the application
	 *
	 * @return current state of this APP
	 * @throws RemoteException if communication failed
	 */
	public int getState() throws RemoteException;

	/**
	 * Provide the properties as given to the application
	 * and used to create the application
	 * @throws RemoteException if communication failed
	 */
	public Properties getProperties() throws RemoteException;
}
