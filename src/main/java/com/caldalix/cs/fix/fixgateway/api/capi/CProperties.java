/*
 * Wraps a java.util.Properties, either loaded from a file or adopted from the engine, which
 * CFixEngineFactory, CManagedAPI and CLogFactory unwrap through getProp.
 */
package com.caldalix.cs.fix.fixgateway.api.capi;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class CProperties
{
	private Properties prop = null;
	
	public CProperties(String propertiesFileName_) throws IOException
	{
		prop = new Properties ();
		// An empty file name yields empty properties with no file read, which put can then fill.
		if (propertiesFileName_.length() > 0)
			prop.load(new FileInputStream(propertiesFileName_));
	}
	
	CProperties(Properties properties_)
	{
		prop = properties_;
	}

	Properties getProp()
	{
		return prop;
	}
	
	public void put(String key_, String value_) throws IOException
	{
		prop.put(key_, value_);
	}
	
	public String get(String key_) throws IOException
	{
		return prop.getProperty(key_);
	}
}
