/*
 * Exposes a MessageHandle to native callers by delegating each getter to it. getMessageHandle
 * stays package-private so CManagedAPI.getRejectedMessage can unwrap a handle passed back in.
 */
package com.caldalix.cs.fix.fixgateway.api.capi;

import com.caldalix.cs.fix.fixgateway.api.FIXException;
import com.caldalix.cs.fix.fixgateway.api.MessageHandle;

public class CMessageHandle
{
	private MessageHandle messageHandle = null;

	CMessageHandle(MessageHandle messageHandle_)
	{
			messageHandle = messageHandle_;
	}
	
	MessageHandle getMessageHandle()
	{
			return messageHandle;
	}
	
	public long getKey()
	{
			return messageHandle.getKey();
	}
	
	public String getOriginalData()
	{
			return messageHandle.getOriginalData();
	}
	
	/**
	 * Unlike getOriginalData, this can fail with FIXException from the wrapped handle.
	 */
	public String getData() throws FIXException
	{
			return messageHandle.getData();
	}
	
	public String getSessionID() 
	{
			return messageHandle.getSessionID();
	}

}
