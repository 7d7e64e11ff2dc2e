package com.caldalix.cs.fix.fixgateway.api.capi;

import java.util.Hashtable;

/**
 * Wraps the Hashtable of session IDs (String) to states (Integer) from ManagedAPI.getStates.
 */
public class CStatesHash
{
	private Hashtable hash = null;

	CStatesHash(Hashtable hashtable_)
	{
			hash = hashtable_;
	}
	
	public int get(String sessionID_) 
	{
			Integer value = (Integer)hash.get(sessionID_);
			// A key that is not present gives null here and a NullPointerException on unboxing.
			return value.intValue();
	}

	public CSessionsIDEnum keys() 
	{
			// The result of elements() is discarded; only the keys enumeration is returned.
			hash.elements();
			return new CSessionsIDEnum(hash.keys());
	}

	public CStatesEnum elements() 
	{
			return new CStatesEnum(hash.elements());
	}
}
