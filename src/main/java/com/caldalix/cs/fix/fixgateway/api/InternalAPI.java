/*
 * Operations an engine-facing API in this package offers: listener registration, control commands,
 * sending, status and state queries, retrieval of stored incoming and rejected messages, and
 * logging.
 */
package com.caldalix.cs.fix.fixgateway.api;

import java.util.Enumeration;
import java.util.Hashtable;

public interface InternalAPI extends com.caldalix.cs.fix.constants.FixStateConstants
{

    /**
     * Decorators attach themselves here to receive the wrapped API's events.
     */
    void attach(APIListener apiListener) throws FIXException;
    
    void detach(APIListener apiListener) throws FIXException;
    
    void controlCommand(String fixCommand) throws FIXException;

    void sendMessage(String message) throws FIXException;

    FixStatus getStatus(String sessionID) throws FIXException;	

    int getState();

    Enumeration getIncomingMessages(long fromKey, long toKey, int maxCount) throws FIXException;

    MessageRecord getRejectedMessageInternal(MessageRecord rejectMsg) throws FIXException;
    
    void putLogLine(String logLine, int level) throws FIXException;    
    
    Hashtable getStates() throws FIXException;
    
}
