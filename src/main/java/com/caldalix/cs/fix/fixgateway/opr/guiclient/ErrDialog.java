/*
 * Shows a block of text, such as an exception report, in a modal dialog: a read-only text area
 * fills the center, and an OK button in the bottom panel hides the dialog. Because the dialog is
 * modal, setVisible(true) blocks the caller until it is hidden, so setText has to be called before
 * showing. addNotify pads the 565x388 size once by the window insets.
 */
package com.caldalix.cs.fix.fixgateway.opr.guiclient;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.JDialog;

public class ErrDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	public ErrDialog(Frame parent) {
		super(parent);
		// Modal: a setVisible(true) call does not return until OK or the close box hides the
		// dialog.
		setModal(true);
		getContentPane().setLayout(new BorderLayout(0,0));
		setSize(565,388);
		setVisible(false);
		JPanel1.setLayout(new GridLayout(1,1,0,0));
		getContentPane().add("Center", JPanel1);
		// The BorderLayout replaces these bounds when it lays out the content pane.
		JPanel1.setBounds(0,0,565,353);
		ExceptionTxt.setDisabledTextColor(java.awt.Color.black);
		ExceptionTxt.setEditable(false);
		// Disabling blocks typing and caret focus, and the disabled text colour set above keeps
		// the text black instead of the default grey.
		ExceptionTxt.setEnabled(false);
		JPanel1.add(ExceptionTxt);
		ExceptionTxt.setBackground(java.awt.Color.lightGray);
		ExceptionTxt.setBounds(0,0,565,353);
		JPanel2.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));
		getContentPane().add("South", JPanel2);
		JPanel2.setBounds(0,353,565,35);
		okBtn.setText("OK");
		okBtn.setActionCommand("OK");
		JPanel2.add(okBtn);
		okBtn.setBounds(257,5,51,25);
		ErrAction lErrAction = new ErrAction();
		okBtn.addActionListener(lErrAction);
	}
	public ErrDialog() {
		this((Frame)null);
	}
	public ErrDialog(String sTitle) {
		this();
		setTitle(sTitle);
	}
	/**
	 * Closes the dialog.
	 */
	public void closeDialog() {
		setVisible(false);
	}
	/**
	 * Shows the given text in the dialog.
	 */
	public void setText(String text) {
		// Replaces the whole text rather than appending; call it before setVisible(true), because
		// showing blocks.
		ExceptionTxt.setText(text);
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
		// Ensures the insets are added only on the first addNotify.
		if (frameSizeAdjusted)
			return;
		frameSizeAdjusted = true;
		// Grow the window by the insets
		Insets insets = getInsets();
		setSize(insets.left + insets.right + d.width, insets.top + insets.bottom + d.height);
	}
	// Used for addNotify check.
	boolean frameSizeAdjusted = false;
	javax.swing.JPanel JPanel1 = new javax.swing.JPanel();
	javax.swing.JTextArea ExceptionTxt = new javax.swing.JTextArea();
	javax.swing.JPanel JPanel2 = new javax.swing.JPanel();
	javax.swing.JButton okBtn = new javax.swing.JButton();
	class ErrAction implements java.awt.event.ActionListener {
		public void actionPerformed(java.awt.event.ActionEvent event) {
			Object object = event.getSource();
			if (object == okBtn)
				closeDialog();
		}
	}
}
