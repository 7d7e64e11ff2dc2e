package com.caldalix.cs.fix.fixgateway.opr.guiclient3;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;

/**
 * The log pane: the log lines of the selected connection, at most maxDepth of them, the oldest
 * dropped first.
 */
public class ConnectionLog {

	private JTextArea text = new JTextArea();
	private JScrollPane pane = new JScrollPane(text);
	private int maxDepth = Integer.MAX_VALUE;

	/**
	 * Needs the mediator, for the configured maximum depth and size: the pane is half the GUI
	 * height, as Mediator.close stores it.
	 */
	public void init() {
		ConfigurationManager configuration = MediatorAbstract.getMediator().getConfiguration();
		text.setEditable(false);
		pane.setPreferredSize(new Dimension(configuration.guiSize.width, configuration.guiSize.height / 2));
		setMaxDepth(configuration.maxLogDepth);
	}

	public JComponent getPane() {
		return pane;
	}

	public void clearLog() {
		text.setText("");
	}

	/**
	 * A null line (the poll found nothing new) adds nothing.
	 */
	public void addLogLine(String line) {
		if (line == null)
			return;
		text.append(line + "\n");
		// Trims to the current maximum after every append.
		setMaxDepth(maxDepth);
		// Moving the caret to the end scrolls the pane to the newest line.
		text.setCaretPosition(text.getDocument().getLength());
	}

	public void setMaxDepth(int maxDepth) {
		this.maxDepth = maxDepth;
		// the last line of the area is the empty one after the final newline
		int extra = text.getLineCount() - 1 - maxDepth;
		try {
			if (extra > 0)
				text.replaceRange("", 0, text.getLineEndOffset(extra - 1));
		} catch (BadLocationException e) {
		}
	}
}
