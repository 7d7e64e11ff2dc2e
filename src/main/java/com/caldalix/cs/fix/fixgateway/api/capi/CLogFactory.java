/*
 * Wraps a LogFactory and records each wrapper in a static table keyed by that LogFactory.
 * getInterfaceLog uses this table to map an engine's LogFactory back to the CLogFactory that built
 * it, as CManagedAPI.getLogFactory does. A LogFactory not created through this class maps to null.
 */
package com.caldalix.cs.fix.fixgateway.api.capi;

import com.caldalix.cs.fix.fixgateway.log.LOGException;
import com.caldalix.cs.fix.fixgateway.log.LogFactory;

import java.util.Hashtable;

public class CLogFactory
{
	private LogFactory log;
	private static Hashtable internals = new Hashtable ();
	public CLogFactory(String tag_)
	{
		// If LogFactory creation fails the exception is rethrown unchecked and nothing is
		// registered.
		try
		{
			log = new LogFactory(tag_);
			internals.put(log, this);
		}
		catch (LOGException ex)
		{
			throw new RuntimeException(ex);
		}
	}
	public CLogFactory(String tag_, CProperties parameters_)
	{
		try
		{
			log = new LogFactory(tag_, parameters_.getProp());
			internals.put(log, this);
		}
		catch (LOGException ex)
		{
			throw new RuntimeException(ex);
		}
	}
	
	LogFactory getInternalLog()
	{
		return log;
	}
	
	static CLogFactory getInterfaceLog(LogFactory log_)
	{
		return (CLogFactory)internals.get(log_);
	}
}
