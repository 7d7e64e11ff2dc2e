/*
 * Bridges engine callbacks to native code. CManagedAPI creates one instance per native listener
 * reference, and each APIListener callback forwards its arguments together with that reference to
 * the matching native method.
 */
package com.caldalix.cs.fix.fixgateway.api.capi;

import com.caldalix.cs.fix.fixgateway.api.APIListener;
import com.caldalix.cs.fix.fixgateway.api.MessageHandle;

class JApiListener implements APIListener
{
	private int cRef;

	/**
	 * The library is loaded once, when the class is initialised and before any native method can
	 * run; if it cannot be found, initialisation fails with UnsatisfiedLinkError.
	 */
	static
	{
		System.loadLibrary("fixengineR");
	}

	public JApiListener(int cRef_)
	{
		cRef = cRef_;
	}

	public void handleStateChanged(String sessionID, int newState, int oldState, int reasonCode, String reasonText)
	{
		handleStateChanged(cRef, sessionID, newState, oldState, reasonCode, reasonText);
	}

	public void handleMessageReceived(MessageHandle msg) throws Exception
	{
		// Only the message text from getData reaches native code, not the handle; an exception
		// from getData or from the native call propagates to the engine.
		handleMsgReceived(cRef, msg.getData());
	}

	public void handleAsyncError(String sessionID, int errCode, String errTxt, Exception except)
	{
		handleAsyncError(cRef, sessionID, errCode, errTxt, except);
	}

	private native void handleStateChanged(int cRef, String sessionID, int newState, int oldState, int reasonCode, String reasonText);
	private native void handleMsgReceived(int cRef, String message) throws Exception;
	private native void handleAsyncError(int cRef, String sessionID, int errCode, String errTxt, Exception except);
}
