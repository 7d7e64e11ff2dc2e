/*
 * Confirmation dialog centred on its parent, modal when the caller asks for it, with its label and
 * buttons placed at fixed positions.
 */
package com.caldalix.cs.fix.fixgateway.opr.guiclient;

import java.awt.Frame;

import javax.swing.JDialog;

/**
 * Asks whether to quit the operator: Yes exits the program, No hides the dialog.
 */
public class QuitDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	public QuitDialog(Frame parent, boolean modal) {
		super(parent, modal);
		setTitle("Exit");
		// Absolute layout, as in ResetJDialog.
		getContentPane().setLayout(null);
		setSize(300,120);
		// Centring uses the size set just before, so setSize must come first.
		setLocationRelativeTo(parent);
		QuestionLbl.setText("Do you really want to quit?");
		getContentPane().add(QuestionLbl);
		QuestionLbl.setBounds(60,10,200,25);
		YesBtn.setText("Yes");
		getContentPane().add(YesBtn);
		YesBtn.setBounds(60,45,75,25);
		NoBtn.setText("No");
		getContentPane().add(NoBtn);
		NoBtn.setBounds(160,45,75,25);
		// One listener serves both buttons and tells them apart by the event source.
		SymAction lSymAction = new SymAction();
		YesBtn.addActionListener(lSymAction);
		NoBtn.addActionListener(lSymAction);
	}
	javax.swing.JLabel QuestionLbl = new javax.swing.JLabel();
	javax.swing.JButton YesBtn = new javax.swing.JButton();
	javax.swing.JButton NoBtn = new javax.swing.JButton();
	class SymAction implements java.awt.event.ActionListener {
		/**
		 * Yes ends the whole JVM with status 0; any other source, which here means No, only hides
		 * the dialog so it can be shown again.
		 */
		public void actionPerformed(java.awt.event.ActionEvent event) {
			if (event.getSource() == YesBtn)
				System.exit(0);
			else
				setVisible(false);
		}
	}
}
