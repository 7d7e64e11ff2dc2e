package com.caldalix.cs.fix.fixgateway.api;

import com.caldalix.cs.fix.constants.FixStateConstants;

/** 
* Single callback handling class, supplied by client application, and useed to receive asynchronic data
*/
public interface APIListener extends FixStateConstants {
  /** 
  * Handle a State Transition in the session, to use in order to handle FIX sessions's state transitions
  */
  public void handleStateChanged(String sessionID, int newState, int oldState, int reasonCode, String reasonText);
  /** 
  * Receive asynchronic messages
  */
  public void handleMessageReceived(MessageHandle msg) throws Exception;
  /**
  * Handle errors which occured during async activities
  */
  public void handleAsyncError(String sessionID, int errCode, String errTxt, Exception rootCause);
}
