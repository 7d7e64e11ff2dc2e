package com.caldalix.cs.fix.fixgateway.api.capi;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Adapts an Enumeration for native callers; elements must be CSessionID objects or nextElement
 * throws ClassCastException.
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
	
	public CSessionID nextElement() throws NoSuchElementException
	{
			return (CSessionID)enumeration.nextElement();
	}

}
