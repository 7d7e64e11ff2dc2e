/*
 * Builds a small dialog for sequence-number resets: three buttons, each beside a text field, plus
 * Cancel, placed at fixed pixel positions. The three reset buttons get no handler here;
 * OPRGUIClient registers on them and reads the fields. This class handles only Cancel and window
 * closing, and both clear all fields.
 */
package com.caldalix.cs.fix.fixgateway.opr.guiclient;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;

public class ResetJDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Runs after the field initializers, so every component below already exists.
	 */
	public ResetJDialog(Frame parent)
	{
		super(parent);
		// With a null layout, each component is placed by its setBounds call.
		getContentPane().setLayout(null);
		setSize(338,246);
		setVisible(false);
		getContentPane().add(IntInTxt);
		IntInTxt.setBounds(180,36,74,26);
		getContentPane().add(IntOutTxt);
		IntOutTxt.setBounds(180,84,74,26);
		getContentPane().add(OutTxt);
		OutTxt.setBounds(180,132,74,26);
		IntInBtn.setText("Internal Incoming");
		getContentPane().add(IntInBtn);
		IntInBtn.setBounds(12,36,145,29);
		IntOutBtn.setText("Internal Outgoing");
		getContentPane().add(IntOutBtn);
		IntOutBtn.setBounds(12,84,145,29);
		getContentPane().add(IntOutTxt);
		OutgoingBtn.setText("Outgoing");
		getContentPane().add(OutgoingBtn);
		OutgoingBtn.setBounds(12,132,145,29);
		CancelBtn.setText("Cancel");
		getContentPane().add(CancelBtn);
		CancelBtn.setBounds(12,204,85,29);
		SymAction lSymAction = new SymAction();
		CancelBtn.addActionListener(lSymAction);
		SymWindow aSymWindow = new SymWindow();
		this.addWindowListener(aSymWindow);
	}
	
	public ResetJDialog()
	{
		this((Frame)null);
	}
	
	public ResetJDialog(String sTitle)
	{
		this();
		setTitle(sTitle);
	}
	
	public void setVisible(boolean b)
	{
		if (b)
		{
			// Each time it is shown, the dialog is moved back to 50,50.
			setLocation(50, 50);
		}
		super.setVisible(b);
	}
	
	static public void main(String args[])
	{
		(new ResetJDialog()).setVisible(true);
	}
	
	public void addNotify()
	{
		// Size is read before the native peer exists, then grown once by the insets, so 338x246
		// becomes the inner area; e.g. insets of 30 at the top and 4 on each other side give
		// 346x280.
		Dimension size = getSize();
		super.addNotify();
		if (frameSizeAdjusted)
			return;
		frameSizeAdjusted = true;
		Insets insets = getInsets();
		setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height);
	}
	
	/**
	 * Set after the first insets adjustment so later addNotify calls keep the size.
	 */
	boolean frameSizeAdjusted = false;
	JTextField IntInTxt = new JTextField();
	JTextField IntOutTxt = new JTextField();
	JTextField OutTxt = new JTextField();
	JButton IntInBtn = new JButton();
	JButton IntOutBtn = new JButton();
	JButton OutgoingBtn = new JButton();
	JButton CancelBtn = new JButton();
	
	class SymAction
	implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			Object object = event.getSource();
			if (object == CancelBtn)
				CancelBtn_actionPerformed(event);
		}
	}
	/**
	 * Clears the fields and hides the dialog, so it opens empty next time.
	 */
	void CancelBtn_actionPerformed(ActionEvent event)
	{
		IntInTxt.setText("");
		IntOutTxt.setText("");
		OutTxt.setText("");
		this.setVisible(false);
	}
	
	class SymWindow extends WindowAdapter
	{
		public void windowClosing(WindowEvent event)
		{
			Object object = event.getSource();
			if (object == ResetJDialog.this)
				ResetJDialog_windowClosing(event);
		}
		public void windowClosed(WindowEvent event)
		{
			Object object = event.getSource();
			if (object == ResetJDialog.this)
				ResetJDialog_windowClosed(event);
		}
	}
	void ResetJDialog_windowClosed(WindowEvent event)
	{
		IntInTxt.setText("");
		IntOutTxt.setText("");
		OutTxt.setText("");
	}
	
	/**
	 * Closing from the title bar clears the fields just as Cancel does.
	 */
	void ResetJDialog_windowClosing(WindowEvent event)
	{
		IntInTxt.setText("");
		IntOutTxt.setText("");
		OutTxt.setText("");
	}
}
