/*
 * Lays out the main operator window as two equal rows: the top row holds a header with title and
 * connection-status labels, a status pane with a refresh button and a last-updated field, and a
 * row with a filter combo, follow-log checkbox, reconnect button and session combo; the bottom row
 * holds a read-only log text area in a scroll pane. The menu bar carries File, Connection and
 * Actions menus. The frame itself ignores the close box; instead both the close box and File >
 * Exit route through the SymWindow and SymAction inner classes to code that opens a QuitDialog
 * owned by this frame. Only the Exit and Open menu items are registered with the shared action
 * listener here.
 */
package com.caldalix.cs.fix.fixgateway.opr.guiclient;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.BoxLayout;
import javax.swing.JMenuBar;

public class MainFrame extends javax.swing.JFrame {
	private static final long serialVersionUID = 1L;

	public MainFrame() {
		setJMenuBar(JMenuBar1);
		// With DO_NOTHING_ON_CLOSE the frame stays open after the close box is pressed; the
		// windowClosing event still reaches SymWindow, which shows the QuitDialog.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		// A 2x1 GridLayout gives equal height to its two children in the order added: first
		// JPanel1 (header, status and controls), then JScrollPane1 (the log).
		getContentPane().setLayout(new GridLayout(2,1,0,0));
		// This is the intended inner size; addNotify adds the insets and the menu bar height to
		// it.
		setSize(846,501);
		setVisible(false);
		JPanel1.setLayout(new BorderLayout(3,3));
		getContentPane().add(JPanel1);
		JPanel1.setBounds(0,0,846,250);
		// Two stacked rows: JPanel2 with the large title label, then JPanel9 with the second title
		// and the connection label.
		JPanel5.setLayout(new GridLayout(2, 1, 2, 2));
		JPanel1.add("North", JPanel5);
		JPanel5.setBackground(Color.lightGray);
		JPanel5.setBounds(0,0,846,102);
		JPanel2.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));
		JPanel5.add(JPanel2);
		JPanel2.setBounds(0,0,846,50);
		JLabel1.setText("ACME Systems");
		JPanel2.add(JLabel1);
		JLabel1.setForeground(Color.black);
		JLabel1.setFont(new Font("Dialog", Font.BOLD, 24));
		JLabel1.setBounds(240,5,365,30);
		JPanel9.setLayout(new GridLayout(2,1,0,0));
		JPanel5.add(JPanel9);
		JPanel9.setBounds(0,52,846,50);
		JLabel2.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		JLabel2.setText("MINT Fix Engine Operator v.3.0");
		JPanel9.add(JLabel2);
		JLabel2.setFont(new Font("Dialog", Font.BOLD, 20));
		JLabel2.setBounds(0,0,846,25);
		ConnectionLbl.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		// Initial text shown until other code changes this label.
		ConnectionLbl.setText("Not Connected");
		JPanel9.add(ConnectionLbl);
		ConnectionLbl.setBounds(0,25,846,25);
		JPanel4.setLayout(new GridLayout(1,1,5,0));
		JPanel1.add("Center", JPanel4);
		JPanel4.setBounds(0,105,846,117);
		JPanel7.setLayout(new BorderLayout(0,0));
		JPanel4.add(JPanel7);
		JPanel7.setBounds(0,0,846,117);
		JPanel8.setLayout(new BorderLayout(3,0));
		JPanel7.add("North", JPanel8);
		JPanel8.setBounds(0,0,846,25);
		RefreshStatusBtn.setText("Refresh");
		RefreshStatusBtn.setActionCommand("Refresh");
		JPanel8.add("West", RefreshStatusBtn);
		RefreshStatusBtn.setBounds(0,0,79,25);
		JPanel12.setAlignmentY((float) 0.473684);
		// X_AXIS box layout places the "Last Updated" label and the text field side by side, left
		// to right.
		JPanel12.setLayout(new BoxLayout(JPanel12, BoxLayout.X_AXIS));
		JPanel8.add("Center", JPanel12);
		JPanel12.setBounds(82,0,764,25);
		JLabel4.setText("Last Updated ");
		JPanel12.add(JLabel4);
		JLabel4.setForeground(Color.black);
		JLabel4.setBounds(0,4,77,15);
		LastUpdatedTxt.setDisabledTextColor(java.awt.Color.black);
		LastUpdatedTxt.setEditable(false);
		// Disabled so the user cannot edit it; the black disabled colour set above keeps it
		// readable.
		LastUpdatedTxt.setEnabled(false);
		JPanel12.add(LastUpdatedTxt);
		LastUpdatedTxt.setBackground(java.awt.Color.lightGray);
		LastUpdatedTxt.setBounds(77,0,687,25);
		JScrollPane2.setOpaque(true);
		JPanel7.add("Center", JScrollPane2);
		JScrollPane2.setBounds(0,25,846,92);
		// Adding to the viewport makes StatusTxtArea the scrolled view; the viewport, not these
		// bounds, then sizes it.
		JScrollPane2.getViewport().add(StatusTxtArea);
		StatusTxtArea.setBounds(0,0,842,88);
		// Two equal-width columns with a 10-pixel gap: filter controls on the left, connection
		// controls on the right.
		JPanel3.setLayout(new GridLayout(1,2,10,0));
		JPanel1.add("South", JPanel3);
		JPanel3.setBounds(0,225,846,25);
		JPanel13.setAlignmentY((float) 0.478261);
		JPanel13.setLayout(new BoxLayout(JPanel13, BoxLayout.X_AXIS));
		JPanel3.add(JPanel13);
		JPanel13.setBounds(0,0,418,25);
		JPanel13.add(FilterLevelCombo);
		FilterLevelCombo.setBounds(0,1,306,21);
		FollowLogCbox.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		FollowLogCbox.setText("Follow Log Line");
		FollowLogCbox.setActionCommand("Follow Log Line");
		// Starts checked.
		FollowLogCbox.setSelected(true);
		JPanel13.add(FollowLogCbox);
		FollowLogCbox.setBounds(306,0,112,23);
		JPanel14.setAlignmentY((float) 0.48);
		JPanel14.setLayout(new BoxLayout(JPanel14, BoxLayout.X_AXIS));
		JPanel3.add(JPanel14);
		JPanel14.setBounds(428,0,418,25);
		ConnectBtn.setText("Re-Connect");
		// The action command "Connect" differs from the button text "Re-Connect".
		ConnectBtn.setActionCommand("Connect");
		JPanel14.add(ConnectBtn);
		ConnectBtn.setBounds(0,0,101,25);
		JPanel14.add(SessionCombo);
		SessionCombo.setBounds(101,2,317,21);
		JScrollPane1.setOpaque(true);
		getContentPane().add(JScrollPane1);
		JScrollPane1.setBounds(0,250,846,250);
		LogList.setDisabledTextColor(java.awt.Color.black);
		LogList.setEditable(false);
		// Disabled and non-editable, so the log cannot be changed from the keyboard; the disabled
		// text colour keeps it black on the light grey background.
		LogList.setEnabled(false);
		JScrollPane1.getViewport().add(LogList);
		LogList.setBackground(java.awt.Color.lightGray);
		LogList.setBounds(0,0,842,246);
		JMenu2.setText("File");
		JMenu2.setActionCommand("File");
		JMenu2.setBorderPainted(false);
		JMenuBar1.add(JMenu2);
		ExitMenuItem.setText("Exit");
		ExitMenuItem.setActionCommand("Exit");
		ExitMenuItem.setBorderPainted(false);
		JMenu2.add(ExitMenuItem);
		JMenu1.setText("Connection");
		JMenu1.setActionCommand("Connection");
		JMenu1.setBorderPainted(false);
		JMenuBar1.add(JMenu1);
		OpenMenuItem.setText("Open");
		OpenMenuItem.setActionCommand("Open");
		OpenMenuItem.setBorderPainted(false);
		JMenu1.add(OpenMenuItem);
		CloseMenuItem.setText("Close");
		CloseMenuItem.setActionCommand("Close");
		CloseMenuItem.setBorderPainted(false);
		JMenu1.add(CloseMenuItem);
		ForceCloseMenuItem.setText("Force Close");
		ForceCloseMenuItem.setActionCommand("Force Close");
		ForceCloseMenuItem.setBorderPainted(false);
		JMenu1.add(ForceCloseMenuItem);
		SyncMenuItem.setText("Syncronize Connection");
		SyncMenuItem.setActionCommand("Syncronize Connection");
		SyncMenuItem.setBorderPainted(false);
		JMenu1.add(SyncMenuItem);
		JMenu3.setText("Actions");
		JMenu3.setActionCommand("Actions");
		JMenu3.setBorderPainted(false);
		JMenuBar1.add(JMenu3);
		EODMenuItem.setText("EOD");
		EODMenuItem.setActionCommand("EOD");
		EODMenuItem.setBorderPainted(false);
		JMenu3.add(EODMenuItem);
		AutoEODMenuItem.setText("Auto EOD");
		AutoEODMenuItem.setActionCommand("Auto EOD");
		AutoEODMenuItem.setBorderPainted(false);
		JMenu3.add(AutoEODMenuItem);
		ResetSeqMenuItem.setText("Reset Sequences");
		ResetSeqMenuItem.setActionCommand("Reset Sequences");
		ResetSeqMenuItem.setBorderPainted(false);
		JMenu3.add(ResetSeqMenuItem);
		// One SymAction instance serves both registered menu items and tells them apart by event
		// source.
		SymAction lSymAction = new SymAction();
		SymWindow aSymWindow = new SymWindow();
		this.addWindowListener(aSymWindow);
		ExitMenuItem.addActionListener(lSymAction);
		OpenMenuItem.addActionListener(lSymAction);
	}
	public MainFrame(String sTitle) {
		this();
		setTitle(sTitle);
	}
	public void setVisible(boolean b) {
		if (b)
			setLocation(50, 50);
		super.setVisible(b);
	}
	/** 
	 * Handles adjusting the size of a container.
	 */
	public void addNotify() {
		// Record the size of the window prior to add-Notify resizing it.
		Dimension d = getSize();
		super.addNotify();
		if (frameSizeAdjusted)
			return;
		frameSizeAdjusted = true;
		// Grow the window by the insets and menu bar
		Insets insets = getInsets();
		// The menu bar sits in the root pane above the content pane, so its height must be added
		// or the content would lose that many pixels of the 846x501 area.
		JMenuBar menuBar = getRootPane().getJMenuBar();
		int menuBarHeight = 0;
		if (menuBar != null)
			menuBarHeight = menuBar.getPreferredSize().height;
		// Example: insets of 30 top and 4 on each other side, with a 23-pixel menu bar, turn
		// 846x501 into 854x558.
		setSize(insets.left + insets.right + d.width, insets.top + insets.bottom + d.height + menuBarHeight);
	}
	// Used for addNotify check.
	boolean frameSizeAdjusted = false;
	javax.swing.JPanel JPanel1 = new javax.swing.JPanel();
	javax.swing.JPanel JPanel5 = new javax.swing.JPanel();
	javax.swing.JPanel JPanel2 = new javax.swing.JPanel();
	javax.swing.JLabel JLabel1 = new javax.swing.JLabel();
	javax.swing.JPanel JPanel9 = new javax.swing.JPanel();
	javax.swing.JLabel JLabel2 = new javax.swing.JLabel();
	javax.swing.JLabel ConnectionLbl = new javax.swing.JLabel();
	javax.swing.JPanel JPanel4 = new javax.swing.JPanel();
	javax.swing.JPanel JPanel7 = new javax.swing.JPanel();
	javax.swing.JPanel JPanel8 = new javax.swing.JPanel();
	javax.swing.JButton RefreshStatusBtn = new javax.swing.JButton();
	javax.swing.JPanel JPanel12 = new javax.swing.JPanel();
	javax.swing.JLabel JLabel4 = new javax.swing.JLabel();
	javax.swing.JTextField LastUpdatedTxt = new javax.swing.JTextField();
	javax.swing.JScrollPane JScrollPane2 = new javax.swing.JScrollPane();
	javax.swing.JTextPane StatusTxtArea = new javax.swing.JTextPane();
	javax.swing.JPanel JPanel3 = new javax.swing.JPanel();
	javax.swing.JPanel JPanel13 = new javax.swing.JPanel();
	javax.swing.JComboBox<String> FilterLevelCombo = new javax.swing.JComboBox<>();
	javax.swing.JCheckBox FollowLogCbox = new javax.swing.JCheckBox();
	javax.swing.JPanel JPanel14 = new javax.swing.JPanel();
	javax.swing.JButton ConnectBtn = new javax.swing.JButton();
	javax.swing.JComboBox<String> SessionCombo = new javax.swing.JComboBox<>();
	javax.swing.JScrollPane JScrollPane1 = new javax.swing.JScrollPane();
	javax.swing.JTextArea LogList = new javax.swing.JTextArea();
	javax.swing.JMenuBar JMenuBar1 = new javax.swing.JMenuBar();
	javax.swing.JMenu JMenu2 = new javax.swing.JMenu();
	javax.swing.JMenuItem ExitMenuItem = new javax.swing.JMenuItem();
	javax.swing.JMenu JMenu1 = new javax.swing.JMenu();
	javax.swing.JMenuItem OpenMenuItem = new javax.swing.JMenuItem();
	javax.swing.JMenuItem CloseMenuItem = new javax.swing.JMenuItem();
	javax.swing.JMenuItem ForceCloseMenuItem = new javax.swing.JMenuItem();
	javax.swing.JMenuItem SyncMenuItem = new javax.swing.JMenuItem();
	javax.swing.JMenu JMenu3 = new javax.swing.JMenu();
	javax.swing.JMenuItem EODMenuItem = new javax.swing.JMenuItem();
	javax.swing.JMenuItem AutoEODMenuItem = new javax.swing.JMenuItem();
	javax.swing.JMenuItem ResetSeqMenuItem = new javax.swing.JMenuItem();
class SymAction implements java.awt.event.ActionListener {
	public void actionPerformed(java.awt.event.ActionEvent event) {
		Object object = event.getSource();
		// Matched by identity; the else-if chain sends each event to exactly one handler.
		if (object == ExitMenuItem)
			ExitMenuItem_actionPerformed(event);
		else if (object == OpenMenuItem)
			OpenMenuItem_actionPerformed(event);
	}
}
class SymWindow extends java.awt.event.WindowAdapter {
	public void windowClosing(java.awt.event.WindowEvent event) {
		Object object = event.getSource();
		// Reacts only to close events from this frame itself.
		if (object == MainFrame.this)
			MainFrame_windowClosing(event);
	}
}
    void MainFrame_windowClosing(java.awt.event.WindowEvent event) {
        MainFrame_WindowClosing_Interaction1(event);
    }
    /**
     * Any exception while creating or showing the QuitDialog is caught and discarded, so the frame
     * just stays open without a message.
     */
    void MainFrame_WindowClosing_Interaction1(java.awt.event.WindowEvent event) {
        try {
            // Show the QuitDialog
            QuitDialog dlg = new QuitDialog(this, true);
            dlg.setVisible(true);

        } catch (Exception e) {
        }
    }
    /**
     * Same QuitDialog path as the close box, so Exit and the close box behave alike.
     */
    void ExitBtn_actionPerformed(java.awt.event.ActionEvent event) {
        try {
            // Show the QuitDialog
            QuitDialog dlg = new QuitDialog(this, true);
            dlg.setVisible(true);

        } catch (Exception e) {
        }
    }
    /**
     * The Exit menu item reuses the Exit button handler.
     */
    void ExitMenuItem_actionPerformed(java.awt.event.ActionEvent event) {
        ExitBtn_actionPerformed(event);
    }
    void OpenMenuItem_actionPerformed(java.awt.event.ActionEvent event) {
    }
}
