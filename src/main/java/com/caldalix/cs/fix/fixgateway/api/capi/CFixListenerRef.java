/*
 * Holds the integer reference of a native listener, which CManagedAPI uses as the key of its
 * listener table.
 */
package com.caldalix.cs.fix.fixgateway.api.capi;

public class CFixListenerRef
{
	private int ref = 0;
	
	CFixListenerRef(int ref_)
	{
		ref = ref_;
	}

	public static CFixListenerRef createListener(int ref_)
	{
		return new CFixListenerRef(ref_);
	}
	
	int getRef()
	{
		return ref;
	}
	
}
