package com.caldalix.cs.fix.fixgateway.fixguidemo;

/**
 * The only thing that the application has to do to make this FIXGUIDemo
 * apparatus work is to implement this FIXGUIEvents listener interface. 
 */

public interface FIXGUIEvents
{
  /**
   * method called for open button
   * @param frame - the frame and data for the main GUI and data structures
   */
  public void doOnOpen( FIXGUIDemoFrame frame );

  /**
   * method called for close button
   * @param frame - the frame and data for the main GUI and data structures
   */
  public void doOnClose( FIXGUIDemoFrame frame );

  /**
   * method called for force close button
   * @param frame - the frame and data for the main GUI and data structures
   */
  public void doOnForceClose( FIXGUIDemoFrame frame );

  /**
   * method called for the end-of-day button
   * @param frame - the frame and data for the main GUI and data structures
   */
  public void doOnEOD( FIXGUIDemoFrame frame );

  /**
   * method called to toggle the dispatcher
   * @param frame - the frame and data for the main GUI and data structures
   */
  public void doOnDispatch( FIXGUIDemoFrame frame );

  /**
   * method called for the reset sequence number button
   * @param frame - the frame and data for the main GUI and data structures
   */
  public void doOnResetSeq( FIXGUIDemoFrame frame );
  
  /**
   * method called to load a saved message, processing is handled by the implementation.
   * 
   * @param frame - the frame and data for the main GUI and data structures
   */
  public void doOnLoadFile( FIXGUIDemoFrame frame );

  /**
   * method called to send an outgoing message, the message is retrieved from 
   * the send message part of the UI using frame.getMessageSend()
   * 
   * @param frame - the frame and data for the main GUI and data structures
   */
  public void doOnSend( FIXGUIDemoFrame frame );

  /**
   * method to test instant receive, the receive message part of the UI is used
   * to display the message using frame.addMessageReceived( msg )
   * 
   * @param frame - the frame and data for the main GUI and data structures
   */
  public void doOnReceive( FIXGUIDemoFrame frame );

  /**
   * method to synchronize connection
   * @param frame - the frame and data for the main GUI and data structures
   */
  public void doOnSync( FIXGUIDemoFrame frame );

  /**
   * method to get status for all loaded connections
   * @param frame - the frame and data for the main GUI and data structures
   */
  public void doOnGetStatus( FIXGUIDemoFrame frame );

  /**
   * method to implement auto get status
   * @param frame - the frame and data for the main GUI and data structures
   */
  public void doOnAutoGetStatus( FIXGUIDemoFrame frame );

  /**
   * method to implement internal incoming sequence number reset
   * @param frame - the frame and data for the main GUI and data structures
   */
  public void doOnResetInternalIncoming( FIXGUIDemoFrame frame );

  /**
   * method to implement internal outgoing sequence number reset
   * @param frame - the frame and data for the main GUI and data structures
   */
  public void doOnResetInternalOutgoing( FIXGUIDemoFrame frame );

  /**
   * method to implement outgoing sequence reset
   * @param frame - the frame and data for the main GUI and data structures
   */
  public void doOnResetOutgoing( FIXGUIDemoFrame frame );
}
