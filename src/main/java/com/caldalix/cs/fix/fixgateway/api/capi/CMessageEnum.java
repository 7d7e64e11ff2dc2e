package com.caldalix.cs.fix.fixgateway.api.capi;

import com.caldalix.cs.fix.fixgateway.api.MessageHandle;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Adapts an Enumeration of MessageHandle for native callers, wrapping each in a CMessageHandle.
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
		return new CMessageHandle((MessageHandle)enumeration.nextElement());
	}

}
