/*
 * Defines the handle through which an application drives one managed FIX engine. It covers
 * listener attach and detach, open and close, sending, resending and control commands, and status
 * and state queries. It also covers reading or replaying stored incoming messages and starting or
 * stopping a dispatcher. It inherits the FixStateConstants constants.
 */
package com.caldalix.cs.fix.fixgateway.api;

import com.caldalix.cs.fix.constants.FixStateConstants;
import com.caldalix.cs.fix.fixgateway.log.LogFactory;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public interface ManagedAPI extends FixStateConstants {
	public abstract Properties getParameters();

	public abstract void attach(APIListener apiListener) throws FIXException;

	public abstract void detach(APIListener apiListener) throws FIXException;

	public abstract void controlCommand(String cmd) throws FIXException;

	public abstract void sendMessage(String body) throws FIXException;

	public abstract FixStatus getStatus(String sender) throws FIXException;

	public abstract int getState();

	public abstract MessageHandle getRejectedMessage(String session) throws FIXException;

	public abstract MessageHandle getRejectedMessage(MessageHandle msg) throws FIXException;

	public abstract void putLogLine(String msg, int level) throws FIXException;

	public abstract Hashtable getStates() throws FIXException;

	public abstract void open() throws FIXException;

	public abstract void close() throws FIXException;

	public abstract void resendMessage(String msg) throws FIXException;

	/**
	 * Each retrieval comes in two overloaded shapes: a key range firstkey to lastkey capped by
	 * max, or a session id with a start key, a count and a max.
	 */
	public abstract void restoreIncomingMessages(long firstkey, long lastkey, int max,
			boolean insessionID) throws FIXException;

	public abstract Enumeration getIncomingMessages(long firstkey, long lastkey, int max)
			throws FIXException; 

	public abstract void restoreIncomingMessages(String sessionID, long firstkey,
			int count, int max, boolean insessionID) throws FIXException;

	public abstract Enumeration getIncomingMessages(String sessionID, long firstkey,
			int count, int max) throws FIXException;

	public abstract long millisToKey(long millis);

	public abstract void startDispatcher();

	public abstract void stopDispatcher();

	public abstract LogFactory getLogFactory();

	/**
	 * Paired with advanceMessage as the pull-style alternative to attaching an APIListener.
	 */
	public abstract MessageHandle receiveMessage() throws FIXException;

	public abstract void advanceMessage() throws FIXException;
}
