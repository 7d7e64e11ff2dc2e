/*
 * Builds the Swing window for the demo and exposes helpers that callers use to update it. The
 * constructor runs jbInit, which sets up the layout tree and leaves the frame hidden. FIXGUIDemo
 * then reaches the package-visible button and combo fields directly to attach listeners and fill
 * the log filter list. Status tabs live in tabList keyed by title, so getStatusTab returns the
 * same JTextArea that addStatusTab placed in TabPane. Before each append, the log and receive
 * areas are trimmed to their newest 3072 characters, while the send area keeps growing.
 */
package com.caldalix.cs.fix.fixgateway.fixguidemo;

import com.caldalix.cs.fix.fixgateway.ver.Version;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FileDialog;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

/**
 * This class implements the main application frame, along with the various panels and buttons.
 * 
 *
 */
public class FIXGUIDemoFrame extends JFrame
{
  // serialization version
  private static final long serialVersionUID = 1L;
  
  // listener object that handles the close event
  class WindowListener extends WindowAdapter
  {
    /**
     * With DO_NOTHING_ON_CLOSE set in jbInit, this handler is all that happens on the close box,
     * so the window is only hidden and the application keeps running.
     */
    public void windowClosing( WindowEvent event )
    {
      // Any exception from hiding is swallowed here, so a close event never raises an error to the
      // event dispatch thread.
      try
      {
        setVisible( false );
      }
      catch(Exception f)
      {
      }
    }
  }
  
  // hash table is maintained for status tabs
  Hashtable tabList = new Hashtable();
  
  // log and receive panel truncation setting 
  int maxLogTxtSize = 3072;
  /**
   * Both limits count characters, not lines, and are compared against the whole current text
   * before each new append.
   */
  int maxRecvTxtSize = 3072;
  
  // UI manager instance
  UIManager uim = new UIManager();
  
  // UI layouts, panels and controls

  BorderLayout borderLayout1 = new BorderLayout();
  JPanel TitlePanel = new JPanel();
  JPanel FullPanel = new JPanel();
  JPanel SecondTitlePanel = new JPanel();
  JPanel FirstTitlePanel = new JPanel();
  GridLayout gridLayout1 = new GridLayout();
  JLabel Title1Lbl = new JLabel();
  JLabel Title2Lbl = new JLabel();
  JPanel BottomPanel = new JPanel();
  JPanel CenterPanel = new JPanel();
  GridLayout gridLayout2 = new GridLayout();
  JPanel SendRecvPanel = new JPanel();
  JPanel LogPanel = new JPanel();
  GridLayout gridLayout3 = new GridLayout();
  JPanel ButtonPanel = new JPanel();
  JPanel StatusPanel = new JPanel();
  GridLayout gridLayout4 = new GridLayout();
  JButton OpenBtn = new JButton();
  JButton EODBtn = new JButton();
  JButton ForceCloseBtn = new JButton();
  JButton ResetSeqBtn = new JButton();
  JButton CloseBtn = new JButton();
  JButton LoadFileBtn = new JButton();
  JButton SyncBtn = new JButton();
  GridLayout gridLayout5 = new GridLayout();
  JPanel LogTopPanel = new JPanel();
  BorderLayout borderLayout2 = new BorderLayout();
  GridLayout gridLayout6 = new GridLayout();
  JPanel ConnectionPanel = new JPanel();
  JPanel LogControlPanel = new JPanel();
  JCheckBox FollowLogCheck = new JCheckBox();
  JComboBox  LogFilterCombo = new JComboBox();
  GridLayout gridLayout7 = new GridLayout();
  JComboBox  ConnectionCombo = new JComboBox();
  GridLayout gridLayout8 = new GridLayout();
  GridLayout gridLayout9 = new GridLayout();
  JPanel RecvPanel = new JPanel();
  BorderLayout borderLayout3 = new BorderLayout();
  JPanel RecvLblPanel = new JPanel();
  JPanel RecvCenterPanel = new JPanel();
  JLabel RecvLbl = new JLabel();
  GridLayout gridLayout10 = new GridLayout();
  /**
   * jPanel6 holds SendTxt and jPanelRecv holds RecvTxt; each panel is the view of a scroll pane,
   * so the text areas scroll with it.
   */
  JPanel jPanel6 = new JPanel();
  JPanel jPanelRecv = new JPanel();
  GridLayout gridLayout11 = new GridLayout();
  JLabel SendLbl = new JLabel();
  JPanel SendPanel = new JPanel();
  BorderLayout borderLayout4 = new BorderLayout();
  JPanel jPanel7 = new JPanel();
  GridLayout gridLayout12 = new GridLayout();
  GridLayout gridLayout13 = new GridLayout();
  JToggleButton DispatchTglBtn = new JToggleButton();
  JButton RecvBtn = new JButton();
  BorderLayout borderLayout5 = new BorderLayout();
  /**
   * FIXGUIDemo attaches the shared button listener to this dialog's three reset buttons, and
   * addSeqTargetList fills its target combo.
   */
  ResetSeqDialog SequenceDialog = new ResetSeqDialog();
  JScrollPane LogScrollPane = new JScrollPane();  
  /**
   * Unlike the local sendScroll in jbInit, this pane is kept as a field because addMessageReceived
   * scrolls it to the bottom after each message.
   */
  JScrollPane recvScroll = new JScrollPane();
  JTextArea LogTxt = new JTextArea();
  JButton SendBtn = new JButton();
  JTextArea SendTxt = new JTextArea();
  JTextArea RecvTxt = new JTextArea();
  JScrollPane jScrollPane1 = new JScrollPane();
  JPanel GetStatusPanel = new JPanel();
  GridLayout gridLayout18 = new GridLayout();
  JToggleButton AutoStatusTglBtn = new JToggleButton();
  GridLayout gridLayout17 = new GridLayout();
  JButton GetStatusBtn = new JButton();
  GridLayout gridLayout16 = new GridLayout();
  JPanel StatusInfoPanel = new JPanel();
  GridLayout gridLayout15 = new GridLayout();
  GridLayout gridLayout14 = new GridLayout();
  // one status tab is added per session
  JTabbedPane TabPane = new JTabbedPane();

  /**
   * Construct the frame.
   */
  public FIXGUIDemoFrame()
  {
    try
    {
      // If layout setup throws, the stack trace is printed and the constructor still returns
      // normally.
      jbInit();
    }
    catch( Exception e )
    {
      e.printStackTrace();
    }
  }

  /**
   * Component initialization.
   * 
   * @throws java.lang.Exception
   */
  private void jbInit() throws Exception
  {
    UIManager.put( "TabbedPane", Color.blue );
    
    this.addWindowListener( new WindowListener() );
    // The default close action is disabled so that WindowListener alone decides what closing does.
    this.setDefaultCloseOperation( JFrame.DO_NOTHING_ON_CLOSE );
    getContentPane().setLayout( borderLayout1 );
    getContentPane().setBackground( Color.lightGray );
    setTitle( "FIXGUIDemo" );
    TitlePanel.setLayout( gridLayout1 );
    gridLayout1.setRows( 2 );
    gridLayout1.setColumns( 1 );
    Title1Lbl.setText( "FIXGUIDemo Application" );
    Title2Lbl.setToolTipText( "" );
    Title2Lbl.setText( Version.getVersion() );
    FullPanel.setLayout( gridLayout2 );
    gridLayout2.setRows( 2 );
    gridLayout2.setColumns( 1 );
    BottomPanel.setLayout( gridLayout3 );
    gridLayout3.setRows( 2 );
    gridLayout3.setColumns( 1 );
    CenterPanel.setLayout( gridLayout4 );
    gridLayout4.setColumns( 2 );
    gridLayout4.setHgap( 4 );
    OpenBtn.setToolTipText( "" );
    OpenBtn.setText( "Open" );
    ButtonPanel.setLayout( gridLayout5 );
    EODBtn.setText( "EOD" );
    ForceCloseBtn.setToolTipText( "" );
    ForceCloseBtn.setText( "Force Close" );
    ResetSeqBtn.setText( "Reset Seq..." );
    CloseBtn.setText( "Close" );
    LoadFileBtn.setToolTipText( "" );
    LoadFileBtn.setText( "Load Message" );
    SyncBtn.setToolTipText( "" );
    SyncBtn.setText( "Sync Con" );
    // Five rows by two columns give ten cells, which match the ten buttons added to ButtonPanel:
    // seven in the first group and Dispatch, Receive and Send at the end.
    gridLayout5.setRows( 5 );
    gridLayout5.setColumns( 2 );
    gridLayout5.setHgap( 5 );
    gridLayout5.setVgap( 5 );
    LogPanel.setLayout( borderLayout2 );
    LogTopPanel.setLayout( gridLayout6 );
    FollowLogCheck.setToolTipText( "" );
    FollowLogCheck.setSelected( true );
    FollowLogCheck.setText( "Follow Log Lines" );
    gridLayout6.setColumns( 2 );
    LogControlPanel.setLayout( gridLayout7 );
    gridLayout7.setHgap( 5 );
    ConnectionPanel.setLayout( gridLayout8 );
    SendRecvPanel.setLayout( gridLayout9 );
    gridLayout9.setColumns( 2 );
    RecvPanel.setLayout( borderLayout3 );
    RecvLbl.setToolTipText( "" );
    RecvLbl.setText( "Receive" );
    RecvLblPanel.setLayout( gridLayout10 );
    SendLbl.setToolTipText( "" );
    SendLbl.setText( "Send" );
    SendPanel.setLayout( borderLayout4 );
    jPanel7.setLayout( gridLayout11 );
    jPanel6.setLayout( gridLayout12 );
    // Both panels share gridLayout12; a GridLayout keeps only its row and column settings and
    // takes the container as an argument when laying out, so sharing one instance works.
    jPanelRecv.setLayout( gridLayout12 );
    RecvCenterPanel.setLayout( gridLayout13 );
    DispatchTglBtn.setToolTipText( "" );
    DispatchTglBtn.setText( "Dispatcher On/Off" );
    RecvBtn.setText( "Receive" );
    StatusPanel.setLayout( borderLayout5 );
    LogFilterCombo.setOpaque( false );
    LogTxt.setEditable( false );
    RecvTxt.setEditable( false );
    SendBtn.setText( "Send" );
    GetStatusPanel.setLayout( gridLayout15 );
    gridLayout18.setHgap( 4 );
    AutoStatusTglBtn.setToolTipText( "" );
    AutoStatusTglBtn.setText( "Auto Get Status" );
    gridLayout17.setColumns( 2 );
    gridLayout17.setHgap( 4 );
    GetStatusBtn.setText( "Get Status" );
    gridLayout16.setColumns( 2 );
    gridLayout16.setHgap( 5 );
    StatusInfoPanel.setLayout( gridLayout14 );
    gridLayout14.setRows( 2 );
    gridLayout14.setHgap( 2 );
    gridLayout14.setVgap( 5 );
    // The tree is a title strip on top and FullPanel below it. FullPanel has two rows: status tabs
    // beside the button grid, then the log above the receive and send columns.
    getContentPane().add( TitlePanel, BorderLayout.NORTH );
    TitlePanel.add( FirstTitlePanel, null );
    FirstTitlePanel.add( Title1Lbl, null );
    TitlePanel.add( SecondTitlePanel, null );
    SecondTitlePanel.add( Title2Lbl, null );
    getContentPane().add( FullPanel, BorderLayout.CENTER );
    FullPanel.add( CenterPanel, null );
    CenterPanel.add( StatusPanel, null );
    jScrollPane1.getViewport().add( TabPane, null );
    GetStatusPanel.add( GetStatusBtn, null );
    GetStatusPanel.add( AutoStatusTglBtn, null );
    StatusInfoPanel.add( GetStatusPanel, null );
    StatusPanel.add( StatusInfoPanel, BorderLayout.NORTH );
    StatusPanel.add( jScrollPane1, BorderLayout.CENTER );

    CenterPanel.add( ButtonPanel, null );
    ButtonPanel.add( OpenBtn, null );
    ButtonPanel.add( CloseBtn, null );
    ButtonPanel.add( ForceCloseBtn, null );
    ButtonPanel.add( SyncBtn, null );
    ButtonPanel.add( ResetSeqBtn, null );
    ButtonPanel.add( EODBtn, null );
    ButtonPanel.add( LoadFileBtn, null );
    FullPanel.add( BottomPanel, null );
    BottomPanel.add( LogPanel, null );
    BottomPanel.add( SendRecvPanel, null );

    LogPanel.add( LogTopPanel, BorderLayout.NORTH );
    LogTopPanel.add( LogControlPanel, null );
    LogControlPanel.add( LogFilterCombo, null );
    LogControlPanel.add( FollowLogCheck, null );
    LogTopPanel.add( ConnectionPanel, null );
    ConnectionPanel.add( ConnectionCombo, null );
    LogPanel.add( LogScrollPane, BorderLayout.CENTER );
    LogScrollPane.getViewport().add( LogTxt, null );
    
    SendRecvPanel.add( RecvPanel, null );
    RecvPanel.add( RecvLblPanel, BorderLayout.NORTH );
    RecvLblPanel.add( RecvLbl, null );
    RecvPanel.add( RecvCenterPanel, BorderLayout.CENTER );
    // A Swing component has only one parent, so the later add of RecvTxt into jPanelRecv moves it
    // out of RecvCenterPanel, and recvScroll then takes RecvPanel's centre slot.
    RecvCenterPanel.add( RecvTxt, null );
    SendPanel.add( jPanel7, BorderLayout.NORTH );
    jPanel7.add( SendLbl, null );
    
    JScrollPane sendScroll = new JScrollPane();
    recvScroll.getViewport().add( jPanelRecv, null );
    sendScroll.getViewport().add( jPanel6, null );
    SendPanel.add( sendScroll, BorderLayout.CENTER );
    RecvPanel.add( recvScroll, BorderLayout.CENTER );
    
    jPanelRecv.add( RecvTxt, null );
    jPanel6.add( SendTxt, null );
    // RecvPanel is already SendRecvPanel's child, so this add keeps it first and places SendPanel
    // after it, putting receive left of send.
    SendRecvPanel.add( RecvPanel, null );
    SendRecvPanel.add( SendPanel, null );
    
    ButtonPanel.add( DispatchTglBtn, null );
    ButtonPanel.add( RecvBtn, null );
    ButtonPanel.add( SendBtn, null );

    // The dialog is only sized here; showResetDialog makes it visible.
    SequenceDialog.setSize( 300, 200 );
  }
  
  /**
   * Get the JTextArea for the given tab title
   * @param tabTitle - tab title to search
   * @return the JTextArea associated with the tab
   */
  public JTextArea getStatusTab( String tabTitle )
  {
    // Returns null for a title never passed to addStatusTab; the cast is needed because tabList is
    // a raw Hashtable.
    return (JTextArea) tabList.get( tabTitle );
  }
  
  /**
   * Add a new tab to the list and the UI
   * 
   * @param tabTitle - title for tab 
   */
  public void addStatusTab( String tabTitle )
  {
    // Duplicate titles are ignored. Calling addStatusTab("A") twice leaves one tab, and both
    // callers share one text area.
    if( tabList.get( tabTitle ) == null )
    {
      JTextArea temp = new JTextArea();
      temp.setEditable( false );
      tabList.put( tabTitle, temp );
      // When the constraint passed to JTabbedPane.add is a String, it is used as the tab's title.
      TabPane.add( temp, tabTitle );
    }
  }
  
  /**
   * set all UI buttons for enable or disabled
   */
  public void setButtonEnable( boolean enable )
  {
    // This covers the twelve main-frame buttons; the reset dialog buttons, the log controls and
    // the combos keep their current state.
    CloseBtn.setEnabled( enable );
    DispatchTglBtn.setEnabled( enable );
    EODBtn.setEnabled( enable );
    ForceCloseBtn.setEnabled( enable );
    GetStatusBtn.setEnabled( enable );
    LoadFileBtn.setEnabled( enable );
    OpenBtn.setEnabled( enable );
    RecvBtn.setEnabled( enable );
    ResetSeqBtn.setEnabled( enable );
    SendBtn.setEnabled( enable );
    SyncBtn.setEnabled( enable );
    AutoStatusTglBtn.setEnabled( enable );
  }

  /**
   * method used to update UI for a new sequence reset target in the list to choose from 
   * @param target - target to add
   */
  public void addSeqTargetList( String target )
  {
    SequenceDialog.TargetListCombo.addItem( target );
  }

  /**
   * Set the UI Frame Title
   * 
   * @param title - string to show
   */
  public void setFrameTitle( String title )
  {
    this.setTitle( "FIXGUIDemo [" + title + "]" );
  }

  /**
   * Add a line to the log area, truncating older text when it grows too large
   */
  public void addLogLine( String line )
  {
    // The lock serializes concurrent addLogLine callers only; no other method here locks
    // LogScrollPane.
    synchronized( LogScrollPane )
    {
      try
      {
        String text = "";
        int maxScroll = 0;

        text = LogTxt.getText();
        // Suppose the text is 3100 characters: it keeps the last 3072, and the 18-character marker
        // brings it to 3090 before the new line goes on. On the next call the old marker sits at
        // the front, so it is cut off and a fresh one is added.
        if( text.length() > maxLogTxtSize )
        {
          text = text.substring( text.length() - maxLogTxtSize );
          text = "... Truncated ...\n" + text;
        }

        LogTxt.setText( text );

        LogTxt.append( line + "\n" );

        // The view jumps to the bottom only while Follow Log Lines is ticked, so a user can scroll
        // back through the log without being pulled down.
        if( this.followLogLine() )
        {
          maxScroll = LogScrollPane.getVerticalScrollBar().getMaximum();
          LogScrollPane.getVerticalScrollBar().setValue( maxScroll );
          LogTxt.repaint();
        }
      }
      catch( Exception e )
      {
        // Failures are only printed to standard output, so a bad update never reaches the caller.
        System.out.println( "ERROR :  " + e );
      }
    }
  }
  
  /**
   * method to show an incoming message in the receive area
   * 
   * @param msg - the message to show
   */
  public void addMessageReceived( String msg )
  {
    // truncation check for the receive text area
    String text = RecvTxt.getText();
    // Trimming works as in addLogLine, but here the area always scrolls to the newest message and
    // no lock is taken.
    if( text.length() > maxRecvTxtSize )
    {
      text = text.substring( text.length() - maxRecvTxtSize );
      text = "... Truncated ...\n" + text;
    }

    RecvTxt.setText( text );
    RecvTxt.append( msg + "\n" );
    
    int maxScroll = 0;
    maxScroll = recvScroll.getVerticalScrollBar().getMaximum();
    recvScroll.getVerticalScrollBar().setValue( maxScroll );
    RecvTxt.repaint();
  }

  /**
   * method to show an outgoing message in the send area
   */
  public void addMessageSend( String msg )
  {
    try
    {
      // No newline is added and the text is never trimmed, so successive calls run together, and
      // getMessageSend returns everything that has accumulated.
      SendTxt.append( msg );
    }
    catch( Exception e )
    {
      System.out.println( "ERROR :  " + e );
    }
  }
  
  /**
   * show an open dialog to choose a file for loading
   * @return the chosen file path, or an empty string if it does not exist
   */
  public String loadFile( String title, String defDir, String fileType )
  {
    FileDialog fd = null;
    File test = null;

    // The file type string is set as the dialog's file name, and show() blocks until the user
    // picks a file or cancels, since a LOAD FileDialog is modal.
    fd = new FileDialog( this, title, FileDialog.LOAD );
    fd.setFile( fileType );
    fd.setLocation( 50, 50 );
    fd.show();

    // On cancel, getDirectory and getFile both return null, so the path becomes "nullnull", which
    // does not exist, and the method returns an empty string.
    test = new File( fd.getDirectory() + fd.getFile() );
    if( !test.exists() )
    {
      return "";
    }

    return fd.getDirectory() + fd.getFile();
  }
  
  /**
   * get the outgoing message UI area
   * @return outgoing message string from the UI
   */
  public String getMessageSend()
  {
    // Returns the whole send area, including any text added through addMessageSend.
    return SendTxt.getText();
  }
  
  /**
   * show the reset sequence dialog
   */
  public void showResetDialog()
  {
    // The dialog's buttons are routed through FIXGUIDemo's listener to the reset methods of
    // FIXGUIEvents.
    SequenceDialog.setVisible( true );
  }

  /**
   * see if auto get status toggle is set on
   * @return
   */
  public boolean isAutoGetStatusOn()
  {
    // Reports the toggle's current pressed state, which has already changed when doOnAutoGetStatus
    // runs for that click.
    return AutoStatusTglBtn.isSelected();
  }
  
  /**
   * see if dispatcher is toggled on
   * @return
   */
  public boolean isDispatchOn()
  {
    // Likewise reports the dispatcher toggle state after the click that triggered doOnDispatch.
    return DispatchTglBtn.isSelected();
  }

  /**
   * see if follow log line is checked
   * @return
   */
  public boolean followLogLine()
  {
    // addLogLine reads this on every call, so ticking or unticking the box takes effect from the
    // next log line.
    return this.FollowLogCheck.isSelected();
  }
}
