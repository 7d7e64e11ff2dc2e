package com.caldalix.cs.fix.fixgateway.api.capi;

import java.util.Hashtable;

/**
 * Wraps a Hashtable of state values read as Integer.
 */
public class CStatesHash
{
	private Hashtable hash = null;

	CStatesHash(Hashtable hashtable_)
	{
			hash = hashtable_;
	}
	
	public int get(CSessionID sessionID_) 
	{
			Integer value = (Integer)hash.get(sessionID_);
			// A key that is not present gives null here and a NullPointerException on unboxing.
			return value.intValue();
	}

	public CStatesEnum keys() 
	{
			// The result of elements() is discarded; only the keys enumeration is returned.
			hash.elements();
			return new CStatesEnum(hash.keys());
	}

	public CSessionsIDEnum elements() 
	{
			return new CSessionsIDEnum(hash.elements());
	}
}
