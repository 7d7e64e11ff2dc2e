/*
 * A modal dialog shows the configuration's three refresh rates as read-only values and lets the
 * user edit the initial and maximum log depth, the displayed log level and the user-command
 * warning flag. The constructor reads the current values from the configuration that the mediator
 * supplies. It lays out three titled panels and an OK/Cancel panel, which is handed the
 * rollChanges and close methods found by reflection. Closing the window also runs rollChanges, so
 * edits are applied rather than dropped, and bad input keeps the dialog open with an error
 * message.
 */
package com.caldalix.cs.fix.fixgateway.opr.guiclient3;

import com.caldalix.cs.fix.fixgateway.log.LogDevice;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

public class AdvancedSettingsDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private static String TITLE = "Advanced Settings";
	private static int TEXT_FIELD_SIZE = 5;

	private ConfigurationManager configuration;
	/**
	 * The configuration is taken from this mediator when the dialog is built, and any changed log
	 * settings are sent back through it.
	 */
	private MediatorAbstract mediator = MediatorAbstract.getMediator();

	private JTextField initialLogDepth;
	private JTextField maxLogDepth;
	private JComboBox logLevels;
	private JCheckBox warnOnFIXCommands;

	
	public AdvancedSettingsDialog(Frame owner) {
				
		super(owner, TITLE, true);
		configuration = mediator.getConfiguration();

		Container content = getContentPane();
		content.setLayout(new BorderLayout());

		JPanel allGUIPanel = new JPanel();
		allGUIPanel.setLayout(new BoxLayout(allGUIPanel, 
				BoxLayout.Y_AXIS));
		content.add(allGUIPanel, BorderLayout.CENTER);
		
		Border border = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);

		// Create the panel for refresh rates
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBorder(BorderFactory.createTitledBorder(border, "Refresh rates"));
		JLabel label = null;
		Box innerBox = null;
		JTextField field = null;
		
		// Creates the three rows : " Log", " Status" and " States".
		
		// First part : the label
		String[] rateNames = {" Log", " Status", " States"};

		//Second part : the text field
		long[] rateValues = {configuration.logRefreshRate,
				configuration.statusRefreshRate,
				configuration.statesRefreshRate};
		
		
		// Each pass builds one row from the same index of rateNames and rateValues, so the two
		// arrays must stay the same length and order. The borderless, non-editable field makes the
		// value read like a label.
		for (int i = 0 ; i < rateNames.length ; i++) {
			innerBox = Box.createHorizontalBox();
			label = new JLabel(rateNames[i] + " refresh rates: ", SwingConstants.LEFT);
			field = new JTextField(Long.toString(rateValues[i]));
			field.setBorder(null);
			field.setHorizontalAlignment(SwingConstants.RIGHT);
			field.setEditable(false);
			innerBox.add(label);
			innerBox.add(field);
			innerBox.add(new JLabel(" millis"));
			panel.add(innerBox);
		}
		
		// Add the refresh rate panel to the main panel
		allGUIPanel.add(panel);

		// Creates the panel for the log configuration part
		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBorder(BorderFactory.createTitledBorder(border, "Log Settings"));
		
		innerBox = Box.createHorizontalBox();
		label = new JLabel(" Log initial depth           ", SwingConstants.LEFT);
		innerBox.add(label);
		innerBox.add(Box.createHorizontalGlue());
		innerBox.add(Box.createHorizontalStrut(74));
		initialLogDepth = new JTextField(Integer.toString(configuration.initialLogDepth), TEXT_FIELD_SIZE);
		initialLogDepth.setHorizontalAlignment(SwingConstants.LEFT);
		innerBox.add(initialLogDepth);
		innerBox.add(new JLabel(" lines"));
		panel.add(innerBox);
		
		panel.add(Box.createVerticalStrut(5));
		
		innerBox = Box.createHorizontalBox();
		label = new JLabel(" Log maximum depth  ", SwingConstants.LEFT);
		innerBox.add(label);
		innerBox.add(Box.createHorizontalGlue());
		innerBox.add(Box.createHorizontalStrut(74));
		maxLogDepth = new JTextField(Integer.toString(configuration.maxLogDepth), TEXT_FIELD_SIZE);
		maxLogDepth.setHorizontalAlignment(SwingConstants.LEFT);
		innerBox.add(maxLogDepth);
		innerBox.add(new JLabel(" lines"));
		panel.add(innerBox);
		
		panel.add(Box.createVerticalStrut(5));
		
		innerBox = Box.createHorizontalBox();
		label = new JLabel(" Log level displayed     ", SwingConstants.LEFT);
		innerBox.add(label);
		innerBox.add(Box.createHorizontalGlue());
		logLevels = new JComboBox(LogDevice.LOG_LEVELS);
		// The stored level is used directly as a combo index, so it must lie within
		// LogDevice.LOG_LEVELS. Otherwise setSelectedIndex throws IllegalArgumentException.
		logLevels.setSelectedIndex(configuration.logLevel);
		innerBox.add(logLevels);
		panel.add(innerBox);
		
		allGUIPanel.add(panel);

		// Create the panel of the miscellaneous items
		panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createTitledBorder(border, "Miscellaneous"));

		// The box starts from the stored flag, and rollChanges writes it back every time.
		warnOnFIXCommands = new JCheckBox("Display warning on User command", configuration.warnOnFIXCommands);
		panel.add(warnOnFIXCommands, BorderLayout.NORTH);

		allGUIPanel.add(panel);

		// getDeclaredMethod with a null parameter list finds the no-argument package-private
		// rollChanges and close methods.
		try {
			panel = new OkCancelPanel(this, this.getClass().getDeclaredMethod("rollChanges", null), this.getClass().getDeclaredMethod("close", null));
		} catch (NoSuchMethodException ex) {
			System.err.println(ex.toString());
		}
		
		content.add(panel, BorderLayout.SOUTH);

		// The default close action is turned off so the window listener below decides. It runs
		// rollChanges, which disposes the dialog only when the input parses.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				rollChanges();
			}
		});
		
		setResizable(false);

	}
	
	void rollChanges() {
		
		// The flag is stored before the numbers are parsed, so it is kept even when parsing fails.
		configuration.warnOnFIXCommands = warnOnFIXCommands.getModel().isSelected();
		
		try {
				
			int initialLogDepth = Integer.parseInt(this.initialLogDepth.getText());
			int maxLogDepth = Integer.parseInt(this.maxLogDepth.getText());
			int logLevel = logLevels.getSelectedIndex();
			// The mediator is updated when at least one value differs from the stored one and
			// passes its range check, and all three values are sent together. For example, with
			// stored values 100, 500 and level 2, typing 200 as the initial depth calls
			// updateLogSettings(200, 500, 2).
			if ((initialLogDepth != configuration.initialLogDepth && initialLogDepth >= 0)
					|| (maxLogDepth != configuration.maxLogDepth && maxLogDepth > 0)
					|| (logLevel != configuration.logLevel && logLevel >= 0)) {
				mediator.updateLogSettings(initialLogDepth, maxLogDepth, logLevel);
			}
			// The dialog closes only after both depths parse.
			close();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this,
					"Error in defined parameters",
					"Settings error",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * This hides the dialog and then releases its window resources, and it is the close method
	 * given to the OK/Cancel panel.
	 */
	void close() {

		this.setVisible(false);
		dispose();
	}

}
