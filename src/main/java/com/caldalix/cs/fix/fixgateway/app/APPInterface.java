package com.caldalix.cs.fix.fixgateway.app;

import java.util.Properties;

/**
 * the general interface for a FIX application
 */
public interface APPInterface {
	/**
	 * application state
	 */
	public final static  int APP_STOPPED = 0;
	/**
	 * The two state values that getState is expected to return.
	 */
	public final static int APP_STARTED = 1;
	/**
	 * start the application
	 */
	public abstract void start() throws Exception;

	/**
	 * stop the application
	 */
	public abstract void stop() throws Exception;
	
	/**
	 * Find out the current state of the application
	 * 
	 * @return current state of this FIX application
	 */

	public abstract int getState();
	
	/**
	 * Create a string representing the application
	 */
	public String toString();
	
	/**
	 * Provide the properties as given to the application
	 * and used to create the application
	 */
	public Properties getProperties();
}
