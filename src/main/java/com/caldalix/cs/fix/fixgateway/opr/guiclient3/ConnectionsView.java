package com.caldalix.cs.fix.fixgateway.opr.guiclient3;

import java.awt.Color;
import java.awt.event.MouseListener;
import java.util.HashSet;

import javax.swing.JComponent;

/**
 * A view of the watched processes, applications and sessions: the Global View (ConnectionsTable)
 * or the Tree View (ConnectionsTree). An update cycle is startUpdate, add/updateConnection for
 * each reported connection, then endUpdate, which drops the ones not reported.
 */
public interface ConnectionsView {

	JComponent getPane();

	void init();

	void setMouseListener(MouseListener listener);

	void setNewFilter(HashSet filter);

	void setSelected(int type, String process, String target, String sender);

	/**
	 * Begins a cycle. Connections not reported again before endUpdate are dropped by it.
	 */
	void startUpdate();

	/**
	 * @return true if a connection was removed
	 */
	boolean endUpdate();

	void addConnection(int type, String process, String target, String sender, String state, Color color);

	void updateConnection(int type, String process, String target, String sender, String state, Color color);

	void updateSessionConnectionForApplication(String process, String application, String target, String sender,
			String state, Color color);

	void updated();
}
