package com.caldalix.cs.fix.fixgateway.api.capi;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Adapts an Enumeration of session IDs (String) for native callers.
 */
public class CSessionsIDEnum
{
	private Enumeration enumeration = null;

	CSessionsIDEnum(Enumeration enumeration_)
	{
			enumeration = enumeration_;
	}

	public boolean hasMoreElements() 
	{
			return enumeration.hasMoreElements();
	}
	
	public String nextElement() throws NoSuchElementException
	{
			return (String)enumeration.nextElement();
	}

}
