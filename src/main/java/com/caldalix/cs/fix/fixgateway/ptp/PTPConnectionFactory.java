/*
 * Creates a PTPConnection from properties; FIXConnectionFactory instantiates implementations by
 * class name.
 */
package com.caldalix.cs.fix.fixgateway.ptp;

import java.util.Properties;

interface PTPConnectionFactory
{
	public abstract PTPConnection createPTPConnection(Properties params) throws PTPException;
}
