/*
 * Frame for creating or editing one alert rule, with Rule as the value the mediator stores. A rule
 * names a connection type, process, sender, target and the state that triggers it. The
 * connection-type combo box repopulates the allowed target states as the type changes. On OK the
 * form becomes a new Rule; when an existing rule was being edited it is removed from the mediator
 * first, then the new one is added and the owning RulesList is reloaded. buildUI reads process
 * names from the mediator's configuration, so it needs a mediator.
 */
package com.caldalix.cs.fix.fixgateway.opr.guiclient3;

import com.caldalix.cs.fix.constants.ConnectionTypeConstants;
import com.caldalix.cs.fix.constants.FixStateConstants;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class RulesSetting extends JFrame {

	private static final long serialVersionUID = 1L;
	JComboBox processName = null;
	JTextField sender = null;
	JTextField target = null;
	JComboBox connType = null;
	JComboBox toState = null;
	JTextField ruleName = null;
	/**
	 * Target states offered for connection type index 0 and shown before any type change.
	 */
	static final String[] processState = new String[] { "ERROR", "RUNNING" };
	MediatorAbstract mediator = null;
	Rule rule = null;
	RulesList list = null;

	public static class Rule {
		String name = null;
		String processName = null;
		String sender = null;
		String target = null;
		String connType = null;
		String toState = null;
		private String key = null;
		
		public Rule(String ruleName, String connType, String processName, String sender, String target, String toState) {
			this.name = ruleName;
			this.connType = connType;
			this.processName = processName;
			this.sender = sender;
			this.target = target;
			this.toState = toState;
		}
		
		/**
		 * The key joins the five matching fields with "~" and leaves the name out, so two rules
		 * that differ only in name share a key. It is built on first call and kept afterwards.
		 */
		public String getKey() {
			if (key == null) 
			    key = connType + "~" + processName + "~" + sender + "~" + target + "~" + toState;
			return key;
		}
		
		/**
		 * Returns the name so a JList of rules shows each rule by name.
		 */
		public String toString() {
			return name;
		}
	}
	
	public RulesSetting() {
		super();
	}

	public RulesSetting(MediatorAbstract mediator, RulesList list) {
		this.mediator = mediator;
		this.list = list;
	}

	public RulesSetting(Rule rule, MediatorAbstract mediator, RulesList list) {
		this.rule = rule;
		this.mediator = mediator;
		this.list = list;
	}

	public void buildUI() {
		URL imgURL = ClassLoader.getSystemResource(MainFrame.ICON_FILE);
		setIconImage(Toolkit.getDefaultToolkit().getImage(imgURL));
		setTitle("Alerts Setting");
		setSize(620, 300);
		Container contentPane = getContentPane();

		JPanel rulesSetting = new JPanel();
		rulesSetting.setLayout(new GridLayout(7, 2, 3, 3));
		connType = addComboBox(rulesSetting,
				"Connection Type",
				ConnectionTypeConstants.DISPLAY_CONNECTION_TYPES, 0);
		connType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Picks the target-state list by the selected index: 0 uses the process states, 1
				// and 3 the FIX states, 2 the application states, and 4 returns at once, leaving
				// the current states in place.
				String[] states = (String[]) null;
				JComboBox comboBox = (JComboBox) e.getSource();
				// Clears the " application" marker put in by type 2, so it does not stay behind
				// after switching to another type.
				if (sender.getText().equals(" application"))
					sender.setText("");
				int type = comboBox.getSelectedIndex();
				if (type == 0) {
					states = processState;
				} else if (type == 1 || type == 3) {
					states = FixStateConstants.stateDescr;
				} else if (type == 2) {
					states = FixStateConstants.appStateDescr;
					// For type 2 the sender is set to the marker text that the check above
					// recognises on the next change.
					sender.setText(" application");
				} else if (type == 4) {
					return;
				}
				// The old states are removed before the new ones are added, so the list never
				// mixes two types.
				toState.removeAllItems();

				for (int i = 0; i < states.length; i++)
					toState.addItem(states[i]);
			}
		});

		ruleName = addTextField(rulesSetting, "Name*", "", 0);
		processName = addComboBox(rulesSetting,
				"Process Name",
				mediator.getConfiguration().getProcessConnectionList(),
				0);
		sender = addTextField(rulesSetting, "Sender", "", 0);
		target = addTextField(rulesSetting, "Target", "", 0);
		toState = addComboBox(rulesSetting, "To state", processState, 0);
		contentPane.add(rulesSetting, BorderLayout.WEST);

		JPanel buttonsPanel = new JPanel();
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
									public void actionPerformed(ActionEvent e) {
										// A rule without a name is refused, since the name is what
										// the rules list shows.
										if (ruleName.getText() == null || ruleName.getText().equals("")) {
											mediator.showErrorGUI("Need to fill in rule name.");
											return;
										}

										// Editing builds a new Rule that takes the old one's place.
										Rule rule = new Rule(ruleName.getText(),
													(String) connType.getSelectedItem(),
													(String) processName.getSelectedItem(), 
													sender.getText(), 
													target.getText(), 
													(String) toState.getSelectedItem());
										
										if (mediator != null) {
											// Removing the edited rule before adding the
											// replacement keeps the old rule and the edited copy
											// from both staying registered.
											if (RulesSetting.this.rule != null)
												mediator.removeRule(RulesSetting.this.rule);
											mediator.addNewRule(rule);
											list.reload();
										}
										
										// The frame closes even without a mediator; it then just
										// discards the form.
										dispose();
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

		if (rule != null) {
			ruleName.setText(rule.name);
			processName.setSelectedItem(rule.processName);
			sender.setText(rule.sender);
			target.setText(rule.target);
			// The connection type is restored before the target state, so that the type's listener
			// has already refilled the state list when the saved state is selected in it.
			connType.setSelectedItem(rule.connType);
			toState.setSelectedItem(rule.toState);
		}
	}

	private JTextField addTextField(JPanel panel, String label, String text, int size) {
		JLabel labelComp = new JLabel(label);
		labelComp.setFont(labelComp.getFont().deriveFont(Font.BOLD));
		panel.add(labelComp);
		JTextField textComp = new JTextField(text, size);
		panel.add(textComp);
		return textComp;
	}

	private JComboBox addComboBox(JPanel panel, String label, String[] fileds, int size) {
		JLabel labelComp = new JLabel(label);
		labelComp.setFont(labelComp.getFont().deriveFont(Font.BOLD));
		panel.add(labelComp);
		JComboBox comboBox = new JComboBox(fileds);
		panel.add(comboBox);
		return comboBox;
	}

	/**
	 * Converts a connection-type index to its display name, so the Rule holds the same text the
	 * combo box shows; an index outside DISPLAY_CONNECTION_TYPES throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static Rule createNewRule(String ruleName,
								int type,
								String processName,
								String sender,
								String target,
								String toState) {
		String connType = ConnectionTypeConstants.DISPLAY_CONNECTION_TYPES[type];
		Rule retRule = new Rule(ruleName, connType, processName, sender, target, toState);
		return retRule;
	}

	public static void main(String[] args) {
		RulesSetting rules = new RulesSetting();
		rules.buildUI();
		rules.show();
	}
}
