/*
 * Builds a small, fixed-size dialog with two checkboxes, two labelled text fields and Set/Cancel
 * buttons, each placed by absolute coordinates. The Cancel button and the window's close box each
 * reach their handler through an inner listener class. Both handlers clear every checkbox and text
 * field and hide the dialog, so the next showing starts blank. addNotify grows the window once by
 * its native insets, so the 314x251 size set in the constructor becomes the size of the area
 * inside the border.
 */
package com.caldalix.cs.fix.fixgateway.opr.guiclient;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;

public class AutoEodDialog extends javax.swing.JDialog {
	private static final long serialVersionUID = 1L;

	public AutoEodDialog(Frame parent) {
        super(parent);
        setTitle("Auto EOD ");
        setResizable(false);
        // With a null layout, the setBounds calls below are the only thing that sizes and places
        // each component; a component without bounds would have zero size and not appear.
        getContentPane().setLayout(null);
        // This size is treated as the inner area; addNotify later adds the border insets on top of
        // it.
        setSize(314,251);
        setVisible(false);
        EODInitiatorCbox.setText("EOD Initiator");
        EODInitiatorCbox.setActionCommand("EOD Initiator");
        getContentPane().add(EODInitiatorCbox);
        EODInitiatorCbox.setBounds(24,24,94,21);
        OnlineEodCbox.setText("Online EOD Permitted");
        OnlineEodCbox.setActionCommand("Online EOD Permitted");
        getContentPane().add(OnlineEodCbox);
        OnlineEodCbox.setBounds(24,48,144,12);
        getContentPane().add(EODStandartTimeTxt);
        EODStandartTimeTxt.setBounds(180,72,120,24);
        JLabel1.setText("EOD Standard Time");
        getContentPane().add(JLabel1);
        JLabel1.setBounds(24,72,144,21);
        getContentPane().add(EODLatencyTxt);
        EODLatencyTxt.setBounds(180,108,48,24);
        JLabel2.setText("EOD Latency");
        getContentPane().add(JLabel2);
        JLabel2.setBounds(24,108,144,21);
        CancelBtn.setText("Cancel");
        getContentPane().add(CancelBtn);
        CancelBtn.setBounds(108,192,82,30);
        SetBtn.setText("Set");
        getContentPane().add(SetBtn);
        SetBtn.setBounds(24,192,73,30);
        // One listener instance can serve several components, because it dispatches on the event
        // source.
        SymAction lSymAction = new SymAction();
        CancelBtn.addActionListener(lSymAction);
        SymWindow aSymWindow = new SymWindow();
        this.addWindowListener(aSymWindow);
    }
    public AutoEodDialog() {
        this((Frame)null);
    }
    public AutoEodDialog(String sTitle) {
        this();
        setTitle(sTitle);
    }
    /**
     * Every showing moves the dialog to screen position 50,50, so it reappears there even if the
     * user moved it; hiding does not touch the location.
     */
    public void setVisible(boolean b) {
        if (b)
            setLocation(50, 50);
        super.setVisible(b);
    }
    static public void main(String args[]) {
        (new AutoEodDialog()).setVisible(true);
    }
/** 
 * Handles adjusting the size of a container.
 */
    public void addNotify() {
        // Record the size of the window prior to add-Notify resizing it.
        Dimension d = getSize();
        // Insets are read only after super.addNotify has created the native peer; the size
        // recorded just before is the one requested in the constructor.
        super.addNotify();
        // addNotify can run again after the dialog is disposed and shown anew; this flag keeps the
        // insets from being added a second time.
        if (frameSizeAdjusted)
            return;
        frameSizeAdjusted = true;
        // Grow the window by the insets
        Insets insets = getInsets();
        // Example: with insets of 30 top and 4 on each other side, 314x251 becomes 322x285.
        setSize(insets.left + insets.right + d.width, insets.top + insets.bottom + d.height);
    }
	// Used for addNotify check.
	boolean frameSizeAdjusted = false;
	javax.swing.JCheckBox EODInitiatorCbox = new javax.swing.JCheckBox();
	javax.swing.JCheckBox OnlineEodCbox = new javax.swing.JCheckBox();
	javax.swing.JTextField EODStandartTimeTxt = new javax.swing.JTextField();
	javax.swing.JLabel JLabel1 = new javax.swing.JLabel();
	javax.swing.JTextField EODLatencyTxt = new javax.swing.JTextField();
	javax.swing.JLabel JLabel2 = new javax.swing.JLabel();
	javax.swing.JButton CancelBtn = new javax.swing.JButton();
	javax.swing.JButton SetBtn = new javax.swing.JButton();
class SymAction implements java.awt.event.ActionListener {
	public void actionPerformed(java.awt.event.ActionEvent event) {
		// Components are matched by identity against the event source, not by action command.
		Object object = event.getSource();
		if (object == CancelBtn)
			CancelBtn_actionPerformed(event);
	}
}
    /**
     * Cancel discards entries by resetting both checkboxes to unchecked and both text fields to
     * empty before hiding.
     */
    void CancelBtn_actionPerformed(java.awt.event.ActionEvent event) {
        EODInitiatorCbox.setSelected(false);
        EODLatencyTxt.setText("");
        OnlineEodCbox.setSelected(false);
        EODStandartTimeTxt.setText("");
        setVisible(false);
    }
class SymWindow extends java.awt.event.WindowAdapter {
	public void windowClosing(java.awt.event.WindowEvent event) {
		Object object = event.getSource();
		// Only close events whose source is this dialog itself are handled.
		if (object == AutoEodDialog.this)
			AutoEodDialog_windowClosing(event);
	}
}
    /**
     * Closing with the window's close box applies the same reset as Cancel, so neither path keeps
     * half-entered values.
     */
    void AutoEodDialog_windowClosing(java.awt.event.WindowEvent event) {
        EODInitiatorCbox.setSelected(false);
        EODLatencyTxt.setText("");
        OnlineEodCbox.setSelected(false);
        EODStandartTimeTxt.setText("");
        setVisible(false);
    }
}
