/*
 * Shows the details of one connection as a read-only, scrollable two-column panel. The left column
 * holds padded labels taken from FIELDS_NAMES, and the right column holds one text field per
 * label. Callers fill the right column through updateItem and read it back through getItemValue,
 * using the FIELD_* constants as row indices. clear blanks every value. Row i of the labels pairs
 * with values[i] only by their stacking order in two vertical BoxLayouts.
 */
package com.caldalix.cs.fix.fixgateway.opr.guiclient3;

import java.awt.BorderLayout;
import java.awt.FontMetrics;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 *
 * This view contains the information related to the single current connection.
 *
 */
public class ConnectionStatus extends JPanel
{
	private static final long serialVersionUID = 1L;
	/**
	 * The order of the labels is the row order, and each FIELD_* constant below is the position of
	 * its label here, so reordering one list means reordering the other.
	 */
	private static String[] FIELDS_NAMES = {"Sender",
	                                        "Receiver",
	                                        "State",
	                                        "Previous State",
	                                        "In Seq#",
	                                        "Out Seq#",
	                                        "Outgoing Queue Size",
	                                        "State Reason",
	                                        "Session",
	                                        "Supported msg types for send",
	                                        "Supported msg types for receive",
	                                        "Connection Settings"};

	/**
	 * Indices for updateItem and getItemValue run from 0 to 11; anything outside that range throws
	 * ArrayIndexOutOfBoundsException on values[indx].
	 */
	public static final int FIELD_SENDER = 0;
	public static final int FIELD_TARGET = 1;
	public static final int FIELD_STATE = 2;
	public static final int FIELD_PREV_STATE = 3;
	public static final int FIELD_INSEQ = 4;
	public static final int FIELD_OUTSEQ = 5;
	public static final int FIELD_OUTQUEUE = 6;
	public static final int FIELD_STATE_REASON = 7;
	public static final int FIELD_SESSION = 8;
	public static final int FIELD_MSG_TYPES_SND = 9;
	public static final int FIELD_MSG_TYPES_REC = 10;
	public static final int FIELD_CONNECTION = 11;
	private static int FIELDS_NO = FIELDS_NAMES.length;

	/**
	 * One value field per label; buildGUI fills every slot while the constructor runs.
	 */
	private JTextField[] values = new JTextField[FIELDS_NO];

	public ConnectionStatus()
	{
		calcMinSizes();

		setLayout(new BorderLayout());

		JPanel guiPanel = buildGUI();
		JScrollPane scrollPane = new JScrollPane(guiPanel);

		add(scrollPane, BorderLayout.CENTER);
	}

	private JPanel buildGUI()
	{
		JPanel guiPanel = new JPanel(new BorderLayout());

		JPanel panel = null;

		panel = new JPanel();
		StringBuffer buf = new StringBuffer();
		JTextField f = null;
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		for (int i = 0; i < FIELDS_NO; i++)
		{
			// The label is padded on both sides, so "State" is shown as "    State:  ".
			buf.append("    ").append(FIELDS_NAMES[i]).append(":  ");

			f = new JTextField(buf.toString());
			f.setBorder(null);
			f.setEditable(false);
			// Resets the shared buffer so that each label does not carry the text of the ones
			// before it.
			buf.setLength(0);
			panel.add(f);
		}

		// Labels go WEST and values go EAST of the same BorderLayout, so each label lines up with
		// its value by its position in the stack.
		guiPanel.add(panel, BorderLayout.WEST);

		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		for (int i = 0; i < FIELDS_NO; i++)
		{
			f = (values[i] = new JTextField());
			f.setBorder(null);
			f.setEditable(false);

			panel.add(f);
		}

		guiPanel.add(panel, BorderLayout.EAST);

		return guiPanel;
	}

	public void updateItem(int indx, String val)
	{
		values[indx].setText(val);
	}

	/**
	 * Joins the elements with ", ", so {"A", "B", "C"} becomes "A, B, C". An empty array sets "",
	 * a null element shows as "null", and a null array leaves the field unchanged.
	 */
	public void updateItem(int indx, Object[] vals)
	{
		if (vals == null)
			return;

		StringBuffer buf = new StringBuffer();

		for (int i = 0; i < vals.length; i++)
		{
			buf.append(vals[i]);

			if (i != (vals.length - 1))
				buf.append(", ");
		}

		values[indx].setText(buf.toString());
	}

	public String getItemValue(int indx)
	{
		return values[indx].getText();
	}

	public void clear()
	{
		for (int i = 0; i < FIELDS_NO; i++)
			values[i].setText("");

		// Asks the layout to recompute, because the cleared text can change the preferred widths.
		revalidate();
	}

	/**
	 * Finds the longest label by character count; the strict > keeps the first of equal lengths.
	 * It then measures that label in pixels with the panel's current font.
	 */
	private void calcMinSizes()
	{
		int len = 0, maxIndx = 0;

		for (int i = 0; i < FIELDS_NO; i++)
		{
			if (FIELDS_NAMES[i].length() > len)
			{
				maxIndx = i;
				len = FIELDS_NAMES[i].length();
			}
		}

		FontMetrics fm = this.getFontMetrics(this.getFont());
		len = fm.stringWidth(FIELDS_NAMES[maxIndx]);
	}
}
