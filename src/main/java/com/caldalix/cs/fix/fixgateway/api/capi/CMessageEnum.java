package com.caldalix.cs.fix.fixgateway.api.capi;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Adapts an Enumeration for native callers; its elements must already be CMessageHandle or
 * nextElement throws ClassCastException.
 */
public class CMessageEnum
{
	private Enumeration enumeration = null;

	CMessageEnum(Enumeration enumeration_)
	{
		enumeration = enumeration_;
	}

	public boolean hasMoreElements()
	{
		return enumeration.hasMoreElements();
	}
    
	public CMessageHandle nextElement() throws NoSuchElementException
	{
		return (CMessageHandle)enumeration.nextElement();
	}

}
