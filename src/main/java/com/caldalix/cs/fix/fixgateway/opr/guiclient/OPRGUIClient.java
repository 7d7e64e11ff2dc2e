/*
 * Drives an operator window for a FIX gateway over RMI. initSystem fills the filter and session
 * lists from the registry at the given host and port; main then wires only the Connect button and
 * greys out the other controls. Pressing Connect clears the log, looks up the chosen session's
 * operator object into the shared static serverOpr, rebinds one listener for all menus and buttons
 * to that object, and starts a daemon thread that polls it for new log lines. Commands go out as
 * plain strings through controlCommand, and remote errors are written into the log area rather
 * than thrown.
 */
package com.caldalix.cs.fix.fixgateway.opr.guiclient;

import com.caldalix.cs.fix.fixgateway.api.FIXException;
import com.caldalix.cs.fix.fixgateway.log.LOGException;
import com.caldalix.cs.fix.fixgateway.log.LogDevice;
import com.caldalix.cs.fix.fixgateway.opr.server.OPRInterface;
import com.caldalix.cs.fix.fixgateway.opr.server.RemoteLogLines;
import com.caldalix.cs.fix.fixgateway.utl.GetDate;
import com.caldalix.cs.fix.fixgateway.utl.RMIConnection;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.Naming;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;

/**
 * As a LogDevice, log lines passed to put land in the same text area the remote lines fill.
 */
public class OPRGUIClient implements LogDevice
{
	
	private MainFrame    			GUIObj         	= null;
	
	private ResetJDialog			resetDialog		= null;
	private AutoEodDialog			autoEODDialog	= null;
														
	/**
	 * Static and replaced on each connect; the log thread reads it on every poll, while a
	 * GUIEventListener keeps the reference it was built with.
	 */
	private static OPRInterface 	serverOpr       = null;
														
	private String                  hostName 		= null;
	private int                     port     		= 0;
	/**
	 * Index of the last remote log line shown; each poll asks only for lines after it.
	 */
	private long                    lastLogIdx		= 0;
	/**
	 * Poll delay in milliseconds; lowered to 500 once connected.
	 */
	private long					logRefreshRate	= 1000;
	
	private GUIEventListener 		guiListener		= null;
	
	public void put(String line, int filterLevel) throws LOGException
    {
		// Combo indices 0 to 3 are LEVEL_BASIC to LEVEL_ALL, so a line is kept when its level is
		// at most the selected index: with LEVEL_ALL (3) a level-2 line shows, with LEVEL_BASIC
		// (0) it does not.
		if(GUIObj.FilterLevelCombo.getSelectedIndex() >= filterLevel)
    		GUIObj.LogList.append(line+"\n");
    	
		// Moving the caret to the end scrolls the area to the newest line.
		if(GUIObj.FollowLogCbox.isSelected())
			GUIObj.LogList.setCaretPosition(GUIObj.LogList.getText().length());
    		
    }
	public void flush() throws LOGException
    {
    }

	public void close() throws LOGException
    {
    }
    
    /**
     * Covers every operator control except Connect; main disables them at start and a successful
     * connect enables them.
     */
    private void grayButtonToggle(boolean enable)
    {
    	GUIObj.RefreshStatusBtn.setEnabled(enable);
    	GUIObj.OpenMenuItem.setEnabled(enable);
    	GUIObj.CloseMenuItem.setEnabled(enable);
    	GUIObj.EODMenuItem.setEnabled(enable);
    	GUIObj.AutoEODMenuItem.setEnabled(enable);
    	GUIObj.SyncMenuItem.setEnabled(enable);
    	GUIObj.ForceCloseMenuItem.setEnabled(enable);
    	GUIObj.ResetSeqMenuItem.setEnabled(enable);
    }
    
    public OPRGUIClient(MainFrame GUIObj)
    {
    	this.GUIObj = GUIObj;
    }
    
    public void setResetDialog(ResetJDialog resetDialog)
    {
    	this.resetDialog = resetDialog;
    }
    
    public void setAutoEODDialog(AutoEodDialog autoEODDialog)
    {
    	this.autoEODDialog = autoEODDialog;
    }
    
    private void connectToServer()
    {
    	// A manager is installed only when none exists; its empty checkConnect overrides let
    	// connection checks pass for any host and port.
    	if (System.getSecurityManager () == null)
    	    System.setSecurityManager(new RMISecurityManager()
    	    {
    	    	public void checkConnect (String host, int port)
    	        {
    	        }
    	    	public void checkConnect (String host, int port, Object context)
    	        {
    	        }
    	    });
    	
    	try
    	{
    		
    		String tagName = (String)GUIObj.SessionCombo.getSelectedItem();
    		// Maps the displayed session name back to the name it is bound under.
    		tagName = RMIConnection.getOperatorServerTagName(tagName);
    		
    		serverOpr = (OPRInterface)RMIConnection.lookup(hostName, port, tagName, this);
    		
    		System.out.println("Connected to "+tagName);
    		GUIObj.ConnectionLbl.setText("Connected to "+tagName);
    		grayButtonToggle(true);
    		
    		// Starting from the server's current last index means only lines logged after
    		// connecting are fetched.
    		lastLogIdx = serverOpr.getLastLogIndex();
    		logRefreshRate = 500;
    		GUIObj.LastUpdatedTxt.setText(GetDate.getTimestamp("MMMMM dd yyyy HH:mm:ss:SSS"));
    		GUIObj.StatusTxtArea.setText(serverOpr.getStatus().toString());
    	}catch(Exception e)
    	{
    		// If the lookup throws, serverOpr keeps its previous value and the controls stay as
    		// they were; the caller still rebinds listeners and starts the monitor.
    		System.out.println("Error : " + e);
    	}
    }
    
    private Thread logThread = null;
    
    private void startLogMonitor()
    {
    	// One monitor serves every connection, since it reads serverOpr on each poll; a new one
    	// starts only once the last has ended.
    	if(logThread != null && logThread.isAlive())
    		return;
    	logThread = new Thread(new Runnable()
    	{
    		public void run()
    		{
    			RemoteLogLines logLines = null;
    			try
    			{
	    			// Any exception, including an interrupt during sleep or a lost connection,
	    			// ends the loop silently; the next Re-Connect starts a new monitor.
	    			while(!Thread.currentThread().isInterrupted())
	        		{
	        			Thread.sleep(logRefreshRate);
	        			// Asks for lines past lastLogIdx at the currently selected filter level;
	        			// null means nothing newer.
	        			logLines = serverOpr.getLogLines(GUIObj.FilterLevelCombo.getSelectedIndex(), lastLogIdx);
	        							
	    				// Drains successive batches until the server returns null, advancing
	    				// lastLogIdx after each.
	    				while(logLines != null)
	    				{
	    					// Filtered-out lines are not in the array, so it can be shorter than the
	    					// index gap.
	    					for(int i=0; i<logLines.logLines.length; i++)
	    					{
	    						GUIObj.LogList.append(logLines.logLines[i]+"\n");
	    					}//for
	    					lastLogIdx = logLines.lastIndex;
	    					if(GUIObj.FollowLogCbox.isSelected())
	    						GUIObj.LogList.setCaretPosition(GUIObj.LogList.getText().length());
	    											
	    					logLines = serverOpr.getLogLines(GUIObj.FilterLevelCombo.getSelectedIndex(), lastLogIdx);
	    				}
	    				// The next poll then starts after whatever the server has logged so far,
	    				// including lines the filter left out.
	    				lastLogIdx = serverOpr.getLastLogIndex();
	    						
	    				
	        		}
    			}catch(Exception e){}
    		}//run
    	});
    	// Daemon, so the polling thread does not keep the JVM alive once the window is gone.
    	logThread.setDaemon(true);
    	logThread.start();
    }//startLogMonitor
    
    /**
     * Returns the operator subject of a registry entry; entries giving null are kept out of the
     * session list.
     */
    private String parseSessionName(String sesName)
    {
    	return RMIConnection.getOperatorSubject(sesName);
    }
    
    public void initSystem(String hostName, int port)
    {
    	GUIObj.FilterLevelCombo.addItem("LEVEL_BASIC");
    	GUIObj.FilterLevelCombo.addItem("LEVEL_ADMIN");
    	GUIObj.FilterLevelCombo.addItem("LEVEL_APPL");
    	GUIObj.FilterLevelCombo.addItem("LEVEL_ALL");
    	// Defaults to LEVEL_ALL, so put and the poller show every level at start.
    	GUIObj.FilterLevelCombo.setSelectedIndex(3);
    	
    	try
    	{
    		String sessionName;
    		// Lists the registry at host and port; each bound name is reduced to a session name
    		// for the combo.
    		String tagName = "//"+hostName+":"+port+"/OPRInterface";
    		String[] sesList = Naming.list(tagName);
    		for(int i=0; i<sesList.length; i++)
    		{
    			sessionName = parseSessionName(sesList[i]);
    			if(sessionName != null)
    				GUIObj.SessionCombo.addItem(sessionName);
    		}
    		// Host and port are kept only if the listing succeeded; otherwise they stay null and 0
    		// for later connects.
    		this.hostName = hostName;
    		this.port = port;
    	}catch(Exception e)
    	{
    		System.out.println("Error Fetching RMI List : "+e);
    	}
    	
    	GUIObj.setVisible(true);
    	
    	// The dialogs must exist before setActionListeners, which registers on their buttons.
    	setResetDialog(new ResetJDialog());
    	setAutoEODDialog(new AutoEodDialog());
    }//initSystem
    
    /**
     * Handles every control; opr is fixed at construction, so setActionListeners builds a new one
     * after each connect. The Connect listener is built with null, and Connect events reach only
     * the Connect branch, which does not use opr.
     */
    private class GUIEventListener implements ActionListener
    {
    	private OPRInterface opr = null;
    			
    	public GUIEventListener(OPRInterface opr)
    	{
    		this.opr = opr;
    	}
    	
    	public void actionPerformed(ActionEvent event)
    	{
			Object object = event.getSource();
			try
			{
				// Dispatches on the identity of the event source; the first match wins.
				if (object == GUIObj.OpenMenuItem)
				{
					opr.controlCommand("OPEN");
				}else if (object == GUIObj.CloseMenuItem)
				{
					opr.controlCommand("CLOSE");
				}else if (object == GUIObj.RefreshStatusBtn)
				{
					GUIObj.LastUpdatedTxt.setText(GetDate.getTimestamp("MMMMM dd yyyy HH:mm:ss:SSS"));
					GUIObj.StatusTxtArea.setText(opr.getStatus().toString());
				}else if (object == GUIObj.ForceCloseMenuItem)
				{
					opr.controlCommand("ABORT");
				}else if (object == GUIObj.EODMenuItem)
				{
					opr.controlCommand("EOD");
					
				}else if(object == GUIObj.SyncMenuItem)
				{
					opr.controlCommand("SYNC");
				}else if (object == GUIObj.ResetSeqMenuItem)
				{
					resetDialog.setVisible(true);
				}else if (object == GUIObj.AutoEODMenuItem)
				{
					// The Auto EOD menu item and the dialog's Set button do nothing here.
					return;
				}else if (object == GUIObj.ConnectBtn)
				{
				
					// Order matters: setActionListeners reads serverOpr, so it runs after
					// connectToServer.
					GUIObj.LogList.setText("");
					connectToServer();
					setActionListeners();
					startLogMonitor();
				}else if (object == resetDialog.IntInBtn)
				{
					// The field text is appended as typed, e.g. 42 sends "RESET INTERNAL IN 42".
					opr.controlCommand("RESET INTERNAL IN "+resetDialog.IntInTxt.getText());
				}else if (object == resetDialog.IntOutBtn)
				{
					opr.controlCommand("RESET INTERNAL OUT "+resetDialog.IntOutTxt.getText());
				}else if (object == resetDialog.OutgoingBtn)
				{
					opr.controlCommand("RESET OUT "+resetDialog.OutTxt.getText());
				}else if (object == autoEODDialog.SetBtn)
				{
					return;
				}
			}catch(UnexpectedException ex)
			{
				// RMI wraps a checked exception the remote method did not declare in
				// UnexpectedException; its detail is shown when it is a FIXException.
				if(ex.detail instanceof FIXException)
				{
					GUIObj.LogList.append("Fix Exception : "+ex.detail);
				}else
					GUIObj.LogList.append("Unexpected Exception : "+ex);
			}catch(RemoteException re)
			{
				GUIObj.LogList.append("No connection to FIX Engine.");
  				GUIObj.LogList.append("Reason: [FIX Engine is down, or does not support Operators, or wrong IP address and port.]"+re);
			}catch(Exception e)
			{
				GUIObj.LogList.append("Error : "+e);
			}
			return;
    	}//actionPerformed
    }
    
    /**
     * Mirrors the list in setActionListeners; Connect's own listener is left in place.
     */
    public void removeAllListeners()
    {
    	GUIObj.RefreshStatusBtn.removeActionListener(guiListener);
		
    	resetDialog.IntInBtn.removeActionListener(guiListener);
		resetDialog.IntOutBtn.removeActionListener(guiListener);
		resetDialog.OutgoingBtn.removeActionListener(guiListener);
		
		autoEODDialog.SetBtn.removeActionListener(guiListener);
		
		GUIObj.OpenMenuItem.removeActionListener(guiListener);
		GUIObj.CloseMenuItem.removeActionListener(guiListener);
		GUIObj.ForceCloseMenuItem.removeActionListener(guiListener);
		GUIObj.ResetSeqMenuItem.removeActionListener(guiListener);
		GUIObj.EODMenuItem.removeActionListener(guiListener);
		GUIObj.SyncMenuItem.removeActionListener(guiListener);
		GUIObj.AutoEODMenuItem.removeActionListener(guiListener);
    }
    
    public void setConnectListener()
    {
    	// A separate listener with no server, registered once, so Connect works before any
    	// connection exists.
    	GUIObj.ConnectBtn.addActionListener(new GUIEventListener(null));
    }
    
    public void setActionListeners()
    {
    	// The first call registers one shared listener on every control; later calls tear it down
    	// and recurse once to register a fresh one.
    	if(guiListener == null)
    	{
    		guiListener = new GUIEventListener(serverOpr);

    		GUIObj.RefreshStatusBtn.addActionListener(guiListener);
			
	    	resetDialog.IntInBtn.addActionListener(guiListener);
			resetDialog.IntOutBtn.addActionListener(guiListener);
			resetDialog.OutgoingBtn.addActionListener(guiListener);
			
			autoEODDialog.SetBtn.addActionListener(guiListener);
			
			GUIObj.OpenMenuItem.addActionListener(guiListener);
			GUIObj.CloseMenuItem.addActionListener(guiListener);
			GUIObj.ForceCloseMenuItem.addActionListener(guiListener);
			GUIObj.ResetSeqMenuItem.addActionListener(guiListener);
			GUIObj.EODMenuItem.addActionListener(guiListener);
			GUIObj.SyncMenuItem.addActionListener(guiListener);
			GUIObj.AutoEODMenuItem.addActionListener(guiListener);
    	}else
    	{
    		// rebuild the listener so it is bound to the current server connection
    		removeAllListeners();
    		guiListener = null;
    		setActionListeners();
    	}
    }
    
    public static void main(String[] args)
    {
    	String host = null;
    	int port = 0;
    	
    	// Needs host and port; a non-numeric port makes parseInt throw.
    	if(args.length < 2)
    	{
    		System.out.println("USAGE : OPRGUIClient [Host] [Port]");
    		System.exit(1);
    	}else
    	{
    		host = args[0];
    		port = Integer.parseInt(args[1]);
    	}
    	
    	// initSystem creates the dialogs and shows the frame first, then Connect is wired and the
    	// other controls are disabled.
    	OPRGUIClient opr = new OPRGUIClient(new MainFrame());
    	opr.initSystem(host, port);
    	opr.setConnectListener();
    	opr.grayButtonToggle(false);
    }
}
