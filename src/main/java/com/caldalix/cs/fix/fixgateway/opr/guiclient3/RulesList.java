/*
 * Frame listing the alert rules held by the mediator and letting the user open, add or delete
 * them. Details and Add New Rule both open a RulesSetting editor, which gets this frame so it can
 * call reload after saving; Delete asks the mediator to remove the selected rule and reloads at
 * once. The mediator is required: buildUI reads its rules, and every button handler reports
 * problems through it.
 */
package com.caldalix.cs.fix.fixgateway.opr.guiclient3;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class RulesList extends JFrame {

	private static final long serialVersionUID = 1L;
	private JList list = null;
	private MediatorAbstract mediator = null;
	
	public RulesList(MediatorAbstract mediator) {
		super();
		this.mediator = mediator;
	}
	
	public void buildUI() {
		// The icon is loaded from the system class path using the main frame's icon file name.
		URL imgURL = ClassLoader.getSystemResource(MainFrame.ICON_FILE);
		setIconImage(Toolkit.getDefaultToolkit().getImage(imgURL));
		setTitle("Alerts List");
		setSize(620, 300);
		Container contentPane = getContentPane();

		JPanel rulesListPanel = new JPanel();
		// A two-row grid that holds only the scrolling list, so the list takes the top half of the
		// centre area.
		rulesListPanel.setLayout(new GridLayout(2,1));
			Object[] rules = mediator.getRules();
		if (rules == null)
			list = new JList();
		else
			list = new JList(rules);

			JScrollPane scrollPane = new JScrollPane(list);
			rulesListPanel.add(scrollPane);
		contentPane.add(rulesListPanel);

		JPanel buttonsPanel = new JPanel();

		JButton detailsButton = new JButton("Details");
		detailsButton.addActionListener(new ActionListener() {
									public void actionPerformed(ActionEvent e) {
										// Details and Delete both require a selection and report
										// through the mediator instead of acting when none is
										// made.
										if (list.getSelectedValue() == null) {
											mediator.showErrorGUI("No Rule was selected.");
											return;
										} else
											showRulesSetting(mediator, (RulesSetting.Rule) list.getSelectedValue());
									}
		});
		buttonsPanel.add(detailsButton);

		JButton addNewRuleButton = new JButton("Add New Rule");
		addNewRuleButton.addActionListener(new ActionListener() {
									public void actionPerformed(ActionEvent e) {
										showRulesSetting(mediator, null);
									}
		});
		buttonsPanel.add(addNewRuleButton);

		JButton deleteButton = new JButton("Delete");
		deleteButton.addActionListener(new ActionListener() {
									public void actionPerformed(ActionEvent e) {
										if (list.getSelectedValue() == null) {
											mediator.showErrorGUI("No Rule was selected.");
											return;
										} else {
										    mediator.removeRule((RulesSetting.Rule) list.getSelectedValue());
										    reload();
										}
									}
		});

		buttonsPanel.add(deleteButton);

		JButton closeButton = new JButton("Close");
		closeButton.addActionListener(new ActionListener() {
									public void actionPerformed(ActionEvent e) {
										dispose();
									}
		});

		buttonsPanel.add(closeButton);
		contentPane.add(buttonsPanel, BorderLayout.SOUTH);
	}

	/**
	 * Rereads the rules from the mediator and replaces the list contents; when the mediator
	 * returns null the list shows a single empty entry instead.
	 */
	public void reload() {
		list.removeAll();
		Object[] data = mediator.getRules();
		if (data != null)
			list.setListData(data);
		else {
			String[] emptyData = new String[] { "" };
			list.setListData(emptyData);
		}
	}

	/**
	 * A null rule opens an empty editor for a new rule; otherwise the editor is filled from the
	 * given rule. The editor is offset 20 pixels right and down from this frame so both stay
	 * visible.
	 */
	private void showRulesSetting(MediatorAbstract mediator, RulesSetting.Rule rule) {
		RulesSetting ruleStting = null;

		if (rule == null)
			ruleStting = new RulesSetting(mediator, this);
		else
			ruleStting = new RulesSetting(rule, mediator, this);

		ruleStting.setLocation(getX() + 20, getY() + 20);
		ruleStting.buildUI();
		ruleStting.show();
	}
}
