/*
 * Iterates the state codes from CStatesHash.elements, unboxing each Integer to an int, and throws
 * NoSuchElementException once exhausted.
 */
package com.caldalix.cs.fix.fixgateway.api.capi;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class CStatesEnum
{
	private Enumeration enumeration = null;

	CStatesEnum(Enumeration enumeration_)
	{
			enumeration = enumeration_;
	}

	public boolean hasMoreElements() 
	{
			return enumeration.hasMoreElements();
	}
	
	public int nextElement() throws NoSuchElementException
	{
			return ((Integer)enumeration.nextElement()).intValue();
	}

}
