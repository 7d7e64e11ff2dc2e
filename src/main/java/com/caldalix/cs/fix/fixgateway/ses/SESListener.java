package com.caldalix.cs.fix.fixgateway.ses;

import com.caldalix.cs.fix.fixgateway.utl.DBRecord;

/**
 * Interface that must be implemented by applications that wish to receive information
 * back from the gateway
 */
public interface SESListener {
        /**
         * Callback interface for gateway events: state changes, received messages, end of day and
         * errors raised off the caller's thread.
         */
        public void handleAPIStateChanged(int newStateCode, String reasonText, int reasonCode);
        public void handleAPIMessageReceived(DBRecord msgRecord); 
        public void handleEOD();        
        public void handleAsyncError(String reasonText, int reasonCode, Exception pae);
}
