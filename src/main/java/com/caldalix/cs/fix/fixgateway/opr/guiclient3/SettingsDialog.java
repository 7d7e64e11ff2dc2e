/*
 * Builds a modal dialog for editing display colors kept in the shared ConfigurationManager: one
 * tab has a row for each FIX state, and the other has a row for each connection type, each row
 * holding a label, a color swatch and a "..." button. Each button has its own ColorListener, which
 * opens a color chooser, repaints its swatch and holds the picked color in its col field without
 * touching the configuration. rollChanges copies every held color into the configuration arrays
 * and closes, while close only hides and disposes, so any held picks are dropped. Both methods are
 * handed to OkCancelPanel as reflective Method handles.
 */
package com.caldalix.cs.fix.fixgateway.opr.guiclient3;

import static com.caldalix.cs.fix.constants.ConnectionTypeConstants.DISPLAY_CONNECTION_TYPES;

import com.caldalix.cs.fix.constants.FixStateConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

public class SettingsDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private static String TITLE = "Settings";

	private ConfigurationManager configuration;
	private JTextField colorFields[];
	/**
	 * One listener per state row, indexed like FixStateConstants.stateDescr and
	 * configuration.stateColors; rollChanges reads their held colors back by the same index.
	 */
	private ColorListener[] colorListeners = new ColorListener[FixStateConstants.stateDescr.length];

	private JTextField backgroundColorFields[];
	/**
	 * Sized by DISPLAY_CONNECTION_TYPES, but the constructor fills only indices up to length - 2,
	 * and rollChanges stops at the same bound, so the last slot is never read.
	 */
	private ColorListener[] backgroundColorListeners = new ColorListener[DISPLAY_CONNECTION_TYPES.length];

	public SettingsDialog(Frame owner) {
		// Modal, so once shown the dialog blocks input to the owner frame until it is closed.
		super(owner, TITLE, true);
		final JTabbedPane tabbedPane = new JTabbedPane();

		MediatorAbstract mediator = MediatorAbstract.getMediator();

		// The swatches start from this object's current color arrays, and rollChanges writes back
		// into the same object.
		this.configuration = mediator.getConfiguration();

		Container content = getContentPane();
		content.setLayout(new BorderLayout());

		JPanel allGUIPanel = new JPanel(new BorderLayout());
		content.add(allGUIPanel, BorderLayout.CENTER);

		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		Border border = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);

		JTextField field = null;
		JButton bttn = null;
		JPanel innerPanel = null;

		colorFields = new JTextField[FixStateConstants.stateDescr.length];
		backgroundColorFields = new JTextField[FixStateConstants.stateDescr.length];

		// Index i ties together the row's label, swatch, listener and configuration.stateColors
		// entry.
		for (int i = 0; i < FixStateConstants.stateDescr.length; i++) {
			innerPanel = new JPanel();
			innerPanel.setLayout(new BoxLayout(innerPanel, BoxLayout.X_AXIS));

			field = new JTextField(FixStateConstants.stateDescr[i], 10);
			field.setEditable(false);
			innerPanel.add(field);

			innerPanel.add(Box.createHorizontalGlue());

			colorFields[i] = new JTextField(3);
			colorFields[i].setEditable(false);
			colorFields[i].setBackground(this.configuration.stateColors[i]);
			// The width cap keeps BoxLayout from stretching the swatch, and the glue added before
			// it takes the spare width, pushing the swatch and button to the right.
			colorFields[i].setMaximumSize(new Dimension(5, 25));
			innerPanel.add(colorFields[i]);

			innerPanel.add(Box.createHorizontalStrut(3));

			bttn = new JButton("...");
			bttn.setBorderPainted(true);

			// Small margin button
			Insets mrgn = bttn.getMargin();
			mrgn.left /= 2;
			mrgn.right /= 2;
			bttn.setMargin(mrgn);

			// Kept in colorListeners as well as registered, because rollChanges later reads each
			// listener's held color by row index.
			bttn.addActionListener(colorListeners[i] = new ColorListener(i, "States"));
			innerPanel.add(bttn);

			panel.add(innerPanel);
		}

		tabbedPane.addTab("States color", panel);

		JPanel backgrounPanel = new JPanel();
		backgrounPanel.setLayout(new BoxLayout(backgrounPanel, BoxLayout.Y_AXIS));
		// Stops one short of DISPLAY_CONNECTION_TYPES.length; with three types, rows are built
		// only for indices 0 and 1.
		for (int i = 0; i < (DISPLAY_CONNECTION_TYPES.length - 1); i++) {
			innerPanel = new JPanel();
			innerPanel.setLayout(new BoxLayout(innerPanel, BoxLayout.X_AXIS));

			field = new JTextField(DISPLAY_CONNECTION_TYPES[i], 10);
			field.setEditable(false);
			innerPanel.add(field);

			innerPanel.add(Box.createHorizontalGlue());

			backgroundColorFields[i] = new JTextField(3);
			backgroundColorFields[i].setEditable(false);

			backgroundColorFields[i].setBackground(this.configuration.backgroundConnectionTypeColors[i]);
			backgroundColorFields[i].setMaximumSize(new Dimension(10, 50));
			innerPanel.add(backgroundColorFields[i]);

			innerPanel.add(Box.createHorizontalStrut(3));

			bttn = new JButton("...");
			bttn.setBorderPainted(true);

			Insets mrgn = bttn.getMargin();
			mrgn.left /= 2;
			mrgn.right /= 2;
			bttn.setMargin(mrgn);

			// Any type other than "States" makes ColorListener read and update the connection-type
			// arrays, so "Processes" selects that branch.
			bttn.addActionListener(backgroundColorListeners[i] = new ColorListener(i, "Processes"));
			innerPanel.add(bttn);

			backgrounPanel.add(innerPanel);
		}

		tabbedPane.addTab("Connections color", backgrounPanel);

		allGUIPanel.add(tabbedPane, BorderLayout.NORTH);

		// The panel variable is reused for a titled, read-only section that shows the process
		// connections as one string from the configuration.
		panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createTitledBorder(border, "Processes"));

		innerPanel = new JPanel(new BorderLayout());

		String connectionsList = this.configuration.getProcessConnectionListStringRepresentation();

		field = new JTextField(connectionsList);
		field.setBorder(null);
		field.setEditable(false);
		innerPanel.add(field, BorderLayout.WEST);

		panel.add(innerPanel, BorderLayout.PAGE_END);

		allGUIPanel.add(panel, BorderLayout.PAGE_END);

		// getDeclaredMethod finds these package-private methods, which getMethod would not; the
		// null argument means no parameter types.
		try {
			panel = new OkCancelPanel(this, (this.getClass()).getDeclaredMethod("rollChanges", null),
					(this.getClass()).getDeclaredMethod("close", null));
		} catch (NoSuchMethodException e) {
			System.err.println(e.toString());
		}
		content.add(panel, BorderLayout.SOUTH);

		setResizable(false);
	}

	/**
	 * Rows that were never changed still hold the value read when their listener was built, so
	 * they write back unchanged.
	 */
	void rollChanges() {
		for (int i = 0; i < colorListeners.length; i++)
			this.configuration.stateColors[i] = colorListeners[i].col;

		for (int i = 0; i < backgroundColorListeners.length - 1; i++)
			this.configuration.backgroundConnectionTypeColors[i] = backgroundColorListeners[i].col;

		close();
	} // rollChanges

	/**
	 * Copies nothing back, so colors picked in the chooser since the dialog opened are discarded.
	 */
	void close() {
		setVisible(false);
		dispose();
	}

	private class ColorListener implements ActionListener {
		private int stateIndx;
		/**
		 * Held color for this row, first taken from the configuration and then replaced by each
		 * accepted chooser result; only rollChanges publishes it.
		 */
		private Color col;
		private String type = null;

		public ColorListener(int stateIndx, String type) {
			this.stateIndx = stateIndx;
			this.type = type;
			if (this.type.equals("States"))
				col = SettingsDialog.this.configuration.stateColors[stateIndx];
			else
				col = SettingsDialog.this.configuration.backgroundConnectionTypeColors[stateIndx];
		}

		public void actionPerformed(ActionEvent e) {
			Color color = null;
			// The chooser opens on the saved configuration color, not on col, so a second pick
			// also starts from the value the dialog opened with.
			if (type.equals("States"))
				color = SettingsDialog.this.configuration.stateColors[stateIndx];
			else
				color = SettingsDialog.this.configuration.backgroundConnectionTypeColors[stateIndx];

			// showDialog blocks until the chooser closes and returns null on cancel, which leaves
			// col and the swatch unchanged.
			Color retColor = JColorChooser.showDialog(SettingsDialog.this, "Color selection", color);
			if (retColor != null) {
				// Color.equals compares RGB and alpha, so only opaque 255,255,255 is swapped for
				// 254,255,255; every other color passes through unchanged.
				if (retColor.equals(Color.white)) {
					retColor = new Color(254, 255, 255);
				}
			}

			// Accept FINAL color only:
			if (retColor != null) {
				// Only col and the swatch change here; the configuration is updated later, by
				// rollChanges.
				col = retColor;
				if (type.equals("States") == true)
					SettingsDialog.this.colorFields[stateIndx].setBackground(retColor);
				else
					SettingsDialog.this.backgroundColorFields[stateIndx].setBackground(retColor);
			}
		} // actionPerformed
	} // class ColorListener

} // class SettingsDialog
