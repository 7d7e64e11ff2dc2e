/*
 * Builds a dialog for resetting sequence numbers, with a target combo, three rows pairing a reset
 * button with a number field (internal incoming, internal outgoing, outgoing) and a Close button
 * that hides the dialog. Only Close gets a listener here. The combo, buttons and fields are
 * package-visible, and the FIXGUITest reset handlers read the combo and fields through them to
 * build their control commands.
 */
package com.caldalix.cs.fix.fixgateway.fixguidemo;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class ResetSeqDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	JPanel panel1 = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel jPanel1 = new JPanel();
    GridLayout gridLayout1 = new GridLayout();
    JPanel jPanel2 = new JPanel();
    JTextField InternalINTxt = new JTextField();
    JButton InternalINBtn = new JButton();
    GridLayout gridLayout2 = new GridLayout();
    JPanel jPanel5 = new JPanel();
    JButton CloseBtn = new JButton();
    GridLayout gridLayout3 = new GridLayout();
    JPanel jPanel3 = new JPanel();
    JTextField OutgoingTxt = new JTextField();
    JButton OutgoingBtn = new JButton();
    GridLayout gridLayout4 = new GridLayout();
    JPanel jPanel4 = new JPanel();
    JTextField InternalOUTTxt = new JTextField();
    JButton InternalOUTBtn = new JButton();
    JPanel jPanel6 = new JPanel();
    /**
     * Raw JComboBox; FIXGUITest casts its selected item to String to name the target of a reset.
     */
    JComboBox TargetListCombo = new JComboBox();

    public ResetSeqDialog(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        try {
            // pack sizes the dialog only after jbInit has added every component; if jbInit throws,
            // pack is skipped and the error is printed.
            jbInit();
            pack();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public ResetSeqDialog() {
        // Ownerless, non-modal dialog with an empty title, which jbInit then replaces with Reset
        // Sequences.
        this(null, "", false);
    }
    void jbInit() throws Exception {
        panel1.setLayout(borderLayout1);
        setTitle("Reset Sequences");
        jPanel1.setLayout(gridLayout1);
        InternalINTxt.setToolTipText("");
        InternalINTxt.setHorizontalAlignment(SwingConstants.RIGHT);
        InternalINBtn.setText("Internal Incoming");
        // The three row panels stack in one column with 10-pixel gaps.
        gridLayout1.setRows(3);
        gridLayout1.setColumns(1);
        gridLayout1.setHgap(10);
        gridLayout1.setVgap(10);
        jPanel2.setLayout(gridLayout2);
        // Each row panel places its button and field side by side with 5-pixel gaps.
        gridLayout2.setColumns(2);
        gridLayout2.setHgap(5);
        gridLayout2.setVgap(5);
        CloseBtn.setToolTipText("");
        CloseBtn.setText("Close");
        CloseBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                CloseBtn_actionPerformed(e);
            }
        });
        gridLayout3.setVgap(5);
        gridLayout3.setHgap(5);
        gridLayout3.setColumns(2);
        jPanel3.setLayout(gridLayout3);
        OutgoingTxt.setToolTipText("");
        OutgoingTxt.setHorizontalAlignment(SwingConstants.RIGHT);
        OutgoingBtn.setText("Outgoing");
        gridLayout4.setVgap(5);
        gridLayout4.setHgap(5);
        gridLayout4.setColumns(2);
        jPanel4.setLayout(gridLayout4);
        InternalOUTTxt.setToolTipText("");
        InternalOUTTxt.setHorizontalAlignment(SwingConstants.RIGHT);
        InternalOUTBtn.setToolTipText("");
        InternalOUTBtn.setText("Internal Outgoing");
        getContentPane().add(panel1);
        // The rows go in NORTH, the target combo in CENTER and Close in SOUTH. The order of adds
        // into jPanel1 sets the row order: internal incoming, internal outgoing, outgoing.
        panel1.add(jPanel1, BorderLayout.NORTH);
        jPanel1.add(jPanel2, null);
        jPanel2.add(InternalINBtn, null);
        jPanel2.add(InternalINTxt, null);
        jPanel1.add(jPanel4, null);
        jPanel4.add(InternalOUTBtn, null);
        jPanel4.add(InternalOUTTxt, null);
        jPanel1.add(jPanel3, null);
        jPanel3.add(OutgoingBtn, null);
        jPanel3.add(OutgoingTxt, null);
        panel1.add(jPanel5, BorderLayout.SOUTH);
        jPanel5.add(CloseBtn, null);
        panel1.add(jPanel6,  BorderLayout.CENTER);
        jPanel6.add(TargetListCombo, null);
    }
    void CloseBtn_actionPerformed(ActionEvent e) {
    	// The dialog is hidden, not disposed, so it and its field values remain for the next time
    	// it is shown.
    	hide();
    }
}
