/*
 * Static entry points for native callers: createProperties loads a CProperties from a file, which
 * then goes to createFixEngine, which wraps the engine built from its Properties in a CManagedAPI,
 * or to createLogFactory.
 */
package com.caldalix.cs.fix.fixgateway.api.capi;

import com.caldalix.cs.fix.fixgateway.api.FixEngineFactory;

public class CFixEngineFactory 
{
	public static CManagedAPI createFixEngine(CProperties parameters_) throws Exception
	{
		return new CManagedAPI(FixEngineFactory.createFixEngine(parameters_.getProp(),	null, null));
	}
	
	public static CProperties createProperties(String propertiesFileName_) throws Exception
	{
		return new CProperties(propertiesFileName_);
	}
			
	public static CLogFactory createLogFactory(String tag_, CProperties parameters_) throws Exception
	{
		return new CLogFactory(tag_, parameters_);
	}
}
