package com.caldalix.cs.fix.fixgateway.app;

import com.caldalix.cs.fix.fixgateway.api.FIXException;
import com.caldalix.cs.fix.fixgateway.api.ManagedAPI;

import java.util.Properties;

/**
 * the general factory interface for a FIX application
 */
// no access from out of the package as the access is through the construction factory
interface APPInterfaceFactory {

	/**
	 * constructs an FIX application
	 *
	 */
	public abstract APPInterface createAPPInterface(ManagedAPI api,Properties param) throws FIXException;

}
