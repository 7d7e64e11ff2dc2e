/*
 * Builds a horizontal row of two buttons, pushed to the right edge by leading glue, that call
 * caller-supplied no-argument methods on the owner object through reflection. The Ok button
 * invokes onOk and the Cancel button invokes onCancel. Any exception from the reflective call,
 * including one thrown by the target method, is printed and swallowed, so the panel stays usable
 * after a failed handler.
 */
package com.caldalix.cs.fix.fixgateway.opr.guiclient3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

class OkCancelPanel extends JPanel 
{
	private static final long serialVersionUID = 1L;

	public OkCancelPanel(final Object owner, final Method onOk, final Method onCancel) {
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		add(Box.createHorizontalGlue());

		// Padding spaces widen the Ok button to roughly the width of Cancel; a 5-pixel strut
		// separates the two.
		JButton bttn = new JButton("    Ok    ");
		bttn.setToolTipText("Click to set the changes");
		bttn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try{
					// A null argument array calls the method with no parameters, so onOk must take
					// none.
					onOk.invoke(owner, null);
				}
				catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		add(bttn);
		add(Box.createHorizontalStrut(5));

		bttn = new JButton("Cancel");
		bttn.setToolTipText("Click to cancel the changes");
		bttn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try{
					onCancel.invoke(owner, null);
				}
				catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		add(bttn);
	}
}
