/*
 * Frame that collects parameters for a message restore and passes them to the mediator, either as
 * a time interval or as a sequence-number range. The constructor only stores the mediator and
 * reads its active connection ID; buildUI must run before any getter or setConnectionId, because
 * every input component is null until it does. The time-mode check box drives which fields are
 * editable, and the OK button reads the fields through the getters, turns times into
 * ChronologicalKey values and calls the matching restoreApplication overload. With no mediator, OK
 * only prints the parsed times, which is how main runs it.
 */
package com.caldalix.cs.fix.fixgateway.opr.guiclient3;

import com.caldalix.cs.fix.fixgateway.utl.ChronologicalKey;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class RestoreParamsWindow extends JFrame {

	private static final long serialVersionUID = 1L;
	
	JTextField startTimeTxtField = null;
	JTextField endTimeTxtField   = null;
	JTextField beginSeqNumTxtField = null;
	JTextField endSeqNumTxtField = null;
	JTextField sessionID = null;
	JTextField connectionID = null;
	JCheckBox timeIntervalRestoreMode = null;
	JCheckBox possDup = null;
	
	/**
	 * Holds the full connection ID; buildUI shows only the part after its last "/".
	 */
	String connectionId = "";
	
	MediatorAbstract mediator = null;	
	boolean isSession;
		
	public RestoreParamsWindow(MediatorAbstract mediator, boolean isSession) {
		super();
		this.mediator = mediator;
		this.isSession  = isSession;
		if( this.mediator != null )
			connectionId = this.mediator.getActiveConnIDStr();
	}
	
	public void setConnectionId(String connId) {
		connectionId = connId;
		connectionID.setText(connectionId.trim());
	}
	
	public boolean isTimeIntervalRestoreMode() {
		return  timeIntervalRestoreMode.isSelected();
	}
	
	// Parses "MM-dd-yyyy HH:mm:ss", "MM-dd-yyyy" or "HH:mm:ss" into the current date/time
	private Calendar createDate(String dateStr) {
		Calendar calculateDate = new GregorianCalendar();
		
		String date = "";
		String time = "";
		
		// Input longer than 8 characters that contains a space is taken to hold both date and time
		// separated by that space.
		if( dateStr.length() > 8 && dateStr.trim().indexOf(" ") > 0 ) {
			date = dateStr.substring(0, dateStr.trim().indexOf(" ")).trim();
			time = dateStr.substring(dateStr.trim().indexOf(" ")).trim();
		
		} else
		if( dateStr.indexOf("-") > 0 ) {
			date = dateStr.substring(0).trim();
		} else
		if( dateStr.indexOf(":") > 0 ) {
			time = dateStr.substring(0).trim();
		}
		
		try {
			if( (date.indexOf("-") == 2) && (date.indexOf("-", 3)  == 5) ) {
				// Day, month and year are cut from fixed positions of the whole input, which match
				// the date part because the date is its leading part.
				calculateDate.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateStr.substring(3,5)));
				calculateDate.set(Calendar.MONTH, Integer.parseInt(dateStr.substring(0,2))-1);
				calculateDate.set(Calendar.YEAR, Integer.parseInt(dateStr.substring(6,10).trim()));
			}
			
			if( (time.indexOf(":") == 2) && (time.indexOf(":", 3) == 5) ) {
				int hour = Integer.parseInt(time.substring(0,2).trim());
				// Hour 12 stays AM with HOUR 12, which the lenient calendar resolves to midday,
				// and hour 0 gives midnight.
				if( hour > 12 )
					calculateDate.set(Calendar.AM_PM,Calendar.PM);
				else
					calculateDate.set(Calendar.AM_PM,Calendar.AM);
			
				calculateDate.set(Calendar.HOUR, hour > 12 ? hour - 12 : hour);
				calculateDate.set(Calendar.MINUTE, Integer.parseInt(time.substring(3,5).trim()));
				calculateDate.set(Calendar.SECOND, Integer.parseInt(time.substring(6,8)));
			}
			
			
		} catch (NumberFormatException e) {
			e.printStackTrace();
			throw new RuntimeException("Error while formating "+dateStr);
		} 
		return calculateDate;
	}
	
	public long getStartTime() {
		String startTime = startTimeTxtField.getText();
		return createDate(startTime).getTime().getTime();
	
	}
	
	public long getEndTime() {
		String endTime = endTimeTxtField.getText();
		return createDate(endTime).getTime().getTime();
	}
	
	public long getFromTime() {
		String fromTime = startTimeTxtField.getText();
		return createDate(fromTime).getTime().getTime();
	}
	
	/**
	 * Parses the trimmed field; an empty or non-numeric entry throws a RuntimeException instead of
	 * defaulting to 0.
	 */
	public int getBeginSeqNum() {
		String beginSeq = beginSeqNumTxtField.getText().trim();
		int begin = 0;
		try {
			begin = Integer.parseInt(beginSeq);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			throw new RuntimeException("Error while formating "+beginSeq);
		} 
		return begin;
	}
	
	public int getEndSeqNum() {
		String endSeq = endSeqNumTxtField.getText().trim();
		int end = 0;
		try {
			end = Integer.parseInt(endSeq);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			throw new RuntimeException("Error while formating "+endSeq);
		} 
		return end;
	}
		  
	
	/**
	 * In time mode the end time is editable and the sequence fields are not; in sequence mode the
	 * reverse. The start time stays editable in both because sequence mode still sends it as the
	 * from time, and the session ID is never editable, being filled from the mediator only for a
	 * session in sequence mode.
	 */
	private void setTimeIntervalRestoreModeView() {
		boolean timeMode = isTimeIntervalRestoreMode();
		startTimeTxtField.setEditable(true);
		endTimeTxtField.setEditable(timeMode);
		beginSeqNumTxtField.setEditable(!timeMode);
		endSeqNumTxtField.setEditable(!timeMode);
		sessionID.setEditable(false);
		if( ! timeMode && isSession)
			sessionID.setText(mediator.getSessionID());
		else
			sessionID.setText("");
	}
	
	public void buildUI() 
	{
		setTitle("Restore Messages");
		setSize(620, 300);
		Container contentPane = getContentPane();
		JPanel timePanel = new JPanel();
		
		// GridLayout with 9 rows fixes the row count, so the 16 components added (8 label and
		// field pairs) fill 2 columns, putting each label beside its field.
		timePanel.setLayout(new GridLayout(9,1,3,3));
		// With no "/" in the ID, lastIndexOf gives -1, so the whole ID is shown.
		String application = connectionId.substring(connectionId.lastIndexOf("/")+1);
		connectionID = addTextField(timePanel, "Application Name", application, 0);
		connectionID.setEditable(false);
		timeIntervalRestoreMode = addCheckBox(timePanel, "Time Interval Restore Mode", Font.BOLD);
		
		timeIntervalRestoreMode.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setTimeIntervalRestoreModeView();
				}
		});
		
		timeIntervalRestoreMode.setBackground(Color.white);
		
		startTimeTxtField = addTextField(timePanel, "Start Time", "01-01-2000 12:59:00", 0);
		endTimeTxtField = addTextField(timePanel, "End Time", "01-27-2000 23:59:00", 0);
		beginSeqNumTxtField = addTextField(timePanel, "Begin Seq #", "00", 0);
		endSeqNumTxtField = addTextField(timePanel, "End Seq #", "00", 0);
		sessionID = addTextField(timePanel,"Session ID", "00", 0);
		possDup = addCheckBox(timePanel, "Include Possible Duplicate", Font.BOLD);
		possDup.setBackground(Color.white);
		contentPane.add(timePanel, BorderLayout.WEST);
		JPanel buttonsPanel = new JPanel();
		JButton okButton = new JButton("OK");
		
		okButton.addActionListener(new ActionListener() {
										public void actionPerformed(ActionEvent e) {
											boolean possDupFlag = possDup.isSelected();
											try {
												if( mediator != null ) {
													// The check box is read at click time, so the
													// overload chosen follows the mode shown on screen.
													if( isTimeIntervalRestoreMode() ) {
														// The server takes ChronologicalKey keys, not millis.
														mediator.restoreApplication(ChronologicalKey.millisToKey(getStartTime()),
																					ChronologicalKey.millisToKey(getEndTime()),
																					possDupFlag);
													} else {
														// Sequence mode passes the session ID shown on
														// screen, which the stored messages carry.
														mediator.restoreApplication(ChronologicalKey.millisToKey(getFromTime()),
																					getBeginSeqNum(),
																					getEndSeqNum(),
																					sessionID.getText(),
																					possDupFlag);
													}
													// The frame closes only after a successful call; any
													// exception skips this and the window stays open.
													dispose();
												} else {
													
													System.out.println("Start Time "+new Date(getStartTime()));
													System.out.println("End Time   "+new Date(getEndTime()));
													System.out.println("From Time  "+new Date(getFromTime()));
												}
											} catch (Exception ex) {
												ex.printStackTrace();
												// Parse and mediator failures are rethrown unchecked
												// with the original message appended.
												throw new RuntimeException("Error calling to restoreApplication"+ex.getMessage());
											}
									    }
		});
		
		buttonsPanel.add(okButton);

		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
									public void actionPerformed(ActionEvent e) {
										 dispose();
									}
		});
		buttonsPanel.add(cancelButton);

		contentPane.add(buttonsPanel, BorderLayout.SOUTH);
		// Applies the initial mode (check box unselected, so sequence mode) to the field
		// editability.
		setTimeIntervalRestoreModeView();
	}
	
	public static void main(String[] args) {
		RestoreParamsWindow frame = new RestoreParamsWindow(null, false);
		frame.buildUI();
		frame.show();
	}	
	
	private JCheckBox addCheckBox(JPanel panel, String label, int fontStyle) {
		JLabel labelComp = new JLabel(label);
		labelComp.setFont(labelComp.getFont().deriveFont(fontStyle));
		panel.add(labelComp);
		JCheckBox checkBoxComp = new JCheckBox();
		panel.add(checkBoxComp);
		return checkBoxComp;
	}
	
	private JTextField addTextField(JPanel panel, String label, String text, int size) {
		JLabel labelComp = new JLabel(label);
		labelComp.setFont(labelComp.getFont().deriveFont(Font.BOLD));
		panel.add(labelComp);
		JTextField textComp = new JTextField(text, size);
		panel.add(textComp);
		return textComp;
	}
}
