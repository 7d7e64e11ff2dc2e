package com.caldalix.cs.fix.fixgateway.fixguidemo;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.JTextArea;

/**
 * This class sets up the demo GUI and forwards button actions to the application.
 * The idea is to maintain a GUI frame that contains a status tab,
 * as well as the various indicators and buttons.
 *
 */
public class FIXGUIDemo
{
  // keep track of the main UI frame
  public FIXGUIDemoFrame guiObj = null;
  
  // listener object for UI buttons & actions
  private ButtonListeners btnListeners = null;
  
  // app icon for the frame
  public static String ICON_FILE = "FIXLogo.jpg";
  
  /**
   * Method used to update UI for a new sequence reset target in the list to choose from
   * @param target
   */
  public void addSeqTargetItem( String target )
  {
    // Items are appended to the dialog's target combo in call order, and a repeated target is
    // added again as a second entry.
    guiObj.addSeqTargetList( target );
  }
  
  /**
   * Method used to update UI for a new status tab, used when a new session is configured
   * @param title
   */
  public void addStatusTab( String title )
  {
    // Adding a title that already has a tab does nothing, so calling this once per configured
    // session is safe.
    guiObj.addStatusTab( title );
  }
  
  /**
   * Get a reference to the UI status Tab for the given title
   * @param title
   * @return
   */
  public JTextArea getStatusTab( String title )
  {
    // Returns null when no tab was added under this exact title.
    return guiObj.getStatusTab( title );
  }
    
  /**
   * provide application a way to disable buttons(generally used when disconnected from
   * Service Manager. 
   *
   */
  public void setButtonEnable( boolean enable )
  {
    // The three reset sequence dialog buttons are not covered and stay enabled.
    guiObj.setButtonEnable( enable );
  }
  
  /**
   * This class implements the open, close, etc. button listeners
   * 
   *
   */
  private class ButtonListeners implements ActionListener
  {
    // maintain a reference to an external listener
    private FIXGUIEvents events = null;
    
    /**
     * constructor is called with a FIX app obj to notify application thru events
     * @param eventObj
     */
    public ButtonListeners( FIXGUIEvents eventObj )
    {
      events = eventObj;
    }
    
    /**
     * when an action is detected loop thru the buttons to find the selected one
     * and make a call to the FIX app for the appropriate action
     */
    public void actionPerformed( ActionEvent e )
    {
      // One listener instance serves every button, so the source object alone decides which event
      // is fired.
      Object btnObj = e.getSource();
      // Exactly one branch runs per action; a source that matches none of the buttons is ignored
      // without notice.
      if( btnObj.equals( guiObj.OpenBtn ) )
      {
        events.doOnOpen( guiObj );
      }
      else if( btnObj.equals( guiObj.CloseBtn ) )
      {
        events.doOnClose( guiObj );
      }
      else if( btnObj.equals( guiObj.ForceCloseBtn ) )
      {
        events.doOnForceClose( guiObj );
      }
      else if( btnObj.equals( guiObj.EODBtn ) )
      {
        events.doOnEOD( guiObj );
      }
      else if( btnObj.equals( guiObj.DispatchTglBtn ) )
      {
        events.doOnDispatch( guiObj );
      }
      else if( btnObj.equals( guiObj.ResetSeqBtn ) )
      {
        events.doOnResetSeq( guiObj );
      }
      else if( btnObj.equals( guiObj.LoadFileBtn ) )
      {
        events.doOnLoadFile( guiObj );      
      }
      else if( btnObj.equals( guiObj.SendBtn ) )
      {
        events.doOnSend( guiObj );
      }
      else if( btnObj.equals( guiObj.RecvBtn ) )
      {
        events.doOnReceive( guiObj );
      }
      else if( btnObj.equals( guiObj.SyncBtn ) )
      {
        events.doOnSync( guiObj );
      }
      else if( btnObj.equals( guiObj.GetStatusBtn ) )
      {
        events.doOnGetStatus( guiObj );      
      }
      else if( btnObj.equals( guiObj.SequenceDialog.InternalINBtn ) )
      {
        events.doOnResetInternalIncoming( guiObj );
      }      
      else if( btnObj.equals( guiObj.SequenceDialog.InternalOUTBtn ) )
      {
        events.doOnResetInternalOutgoing( guiObj );
      }
      else if( btnObj.equals( guiObj.SequenceDialog.OutgoingBtn ) )
      {
        events.doOnResetOutgoing( guiObj );
      }
      else if( btnObj.equals( guiObj.AutoStatusTglBtn ) )
      {
        events.doOnAutoGetStatus( guiObj );      
      }
    }
  }
  
  /**
   * constructor is called with FIX app object is passed to notify thru events
   * @param eventObj
   */
  public FIXGUIDemo( FIXGUIEvents eventObj )
  {
    // instantiate the main frame and setup initial infrastructure
    guiObj = new FIXGUIDemoFrame();
    // The frame must be sized before it is made visible at the end of the constructor.
    guiObj.setSize( 850, 400);
    // The listener has to exist before addButtonListeners runs, or every button would be
    // registered with a null listener.
    btnListeners = new ButtonListeners( eventObj );
    this.addButtonListeners();
    this.setLogComboBox();
    // The icon is looked up on the system class path; if it is absent the URL is null and getImage
    // is handed null.
    URL imgURL = ClassLoader.getSystemResource( ICON_FILE );
    guiObj.setIconImage( Toolkit.getDefaultToolkit().getImage( imgURL ) );
    // This goes last so the frame is not shown before its listeners and log levels are in place.
    guiObj.setVisible( true );    
  }
  
  // add items to the log level list
  private void setLogComboBox()
  {
    guiObj.LogFilterCombo.addItem( "LEVEL_BASIC" );
    guiObj.LogFilterCombo.addItem( "LEVEL_ADMIN" );
    guiObj.LogFilterCombo.addItem( "LEVEL_APPL" );
    guiObj.LogFilterCombo.addItem( "LEVEL_ALL" );
    // Index 3 selects the fourth item, LEVEL_ALL, so the order of the addItem calls above fixes
    // the default.
    guiObj.LogFilterCombo.setSelectedIndex( 3 );
  }
  
  // add the listener object to the buttons
  private void addButtonListeners()
  {
    guiObj.OpenBtn.addActionListener( btnListeners );
    guiObj.CloseBtn.addActionListener( btnListeners );
    guiObj.ForceCloseBtn.addActionListener( btnListeners );
    guiObj.EODBtn.addActionListener( btnListeners );
    guiObj.DispatchTglBtn.addActionListener( btnListeners );
    guiObj.SyncBtn.addActionListener( btnListeners );
    guiObj.SendBtn.addActionListener( btnListeners );
    guiObj.RecvBtn.addActionListener( btnListeners );
    guiObj.ResetSeqBtn.addActionListener( btnListeners );
    guiObj.LoadFileBtn.addActionListener( btnListeners );
    guiObj.GetStatusBtn.addActionListener( btnListeners );        
    // Every button that actionPerformed tests for must be registered here, or its branch is never
    // reached.
    guiObj.AutoStatusTglBtn.addActionListener( btnListeners );

    // reset sequence dialog buttons
    guiObj.SequenceDialog.InternalINBtn.addActionListener( btnListeners );
    guiObj.SequenceDialog.InternalOUTBtn.addActionListener( btnListeners );
    guiObj.SequenceDialog.OutgoingBtn.addActionListener( btnListeners );    
  }
}
