/*
 * Shows the known connections as a sortable, single-selection Swing table. The visible rows are
 * the ConnectionInfo objects in connections; the inner TableModel reads that list directly, and
 * TableSorter maps view rows back to list positions with getRealIndx. Connections whose type
 * string is in filter are kept aside in filterdConnections until the filter changes. A refresh
 * cycle runs startUpdate (mark every row as not updated), then updateConnection for each reported
 * connection, then endUpdate (drop the unmarked rows), then updated (redraw and re-sort). init
 * must run before any selection or painting, because it sets the mediator those paths use.
 */
package com.caldalix.cs.fix.fixgateway.opr.guiclient3;

import com.caldalix.cs.fix.fixgateway.api.SessionID;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class ConnectionsTable implements ConnectionsView
{
	private static String[] COLUMN_NAMES = { "", "Process","SenderCompID","TargetCompID","State","" };
    private static Class[] COLUMN_CLASSES = { String.class, String.class,String.class,String.class,String.class,String.class };
	private static int COLUMNS_NUMBER = COLUMN_NAMES.length;
	/**
	 * With six columns, the state column is 4 and the marker columns are 0 and 5.
	 */
	private static int STATE_COLUMN_INDEX = COLUMNS_NUMBER - 2;
	private static int SELECTION_LEFT_COLUMN_INDEX = 0;
	private static int SELECTION_RIGHT_COLUMN_INDEX = COLUMNS_NUMBER - 1;

	private int connectionsNo=0;

	private JTable table;
	private TableSorter tableSorter;
	private TableModel model;
	private JScrollPane scrollPane;
	private ListSelectionModel rowSelectionModel;
	private MainFrame owner;
	private MediatorAbstract mediator;
	private ConnectionInfo selectedConn;
	/**
	 * The visible rows, in model order rather than the sorted view order.
	 */
	private List connections = new ArrayList();
	/**
	 * Key is the type code as a string ("0", "1", ...); value is a HashMap of the connections held
	 * aside for that type, keyed by a "|"-joined process, sender and target string.
	 */
	private HashMap filterdConnections = new HashMap();
	/**
	 * Type codes, as strings, whose connections are hidden from the table.
	 */
	private HashSet filter = new HashSet();

	public ConnectionsTable(MainFrame owner)
	{
		this.owner = owner;
		model = new TableModel();
		model.init();
		tableSorter = new TableSorter(model);
		table = new JTable(tableSorter);
		tableSorter.addMouseListenerToHeaderInTable(table);
		// With single selection, getMaxSelectionIndex in the listener is the one selected view
		// row.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

        TableColumn column = table.getColumnModel().getColumn(SELECTION_LEFT_COLUMN_INDEX);	// set selection column size (for the > <)
        column.setMaxWidth(3);
        column = table.getColumnModel().getColumn(SELECTION_RIGHT_COLUMN_INDEX);
        column.setMaxWidth(3);

        // With reordering blocked, a view column index equals the model column index, which both
        // the renderer's column checks and getValueAt depend on.
        table.getTableHeader().setReorderingAllowed(false);
		scrollPane = new JScrollPane(table);
		rowSelectionModel = table.getSelectionModel();
		rowSelectionModel.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				//Ignore extra messages.
				if (e.getValueIsAdjusting())
					return;
				// Passes the view row; connectionSelected turns it into a list index through the
				// sorter.
				connectionSelected(rowSelectionModel.getMaxSelectionIndex(), !rowSelectionModel.isSelectionEmpty());
			}

		});

		// Creates an empty held-aside map for every type up front, because startUpdate clears each
		// map without a null check.
		for (int i = 0; i < com.caldalix.cs.fix.constants.ConnectionTypeConstants.CONNECTION_TYPES.length; i++)
			filterdConnections.put(i+"", new HashMap());

	}

	public JComponent getPane()
	{
		return scrollPane;
	}


	// ConnectionsView interface
	public void init()
	{
		// Sets the mediator that selection, rendering and the alerts in ConnectionInfo.update all
		// call.
		mediator = MediatorAbstract.getMediator();

		Dimension dim = mediator.getConfiguration().guiSize;

		// The table asks for the configured width and half the configured height.
		table.setPreferredScrollableViewportSize(
            new Dimension (dim.width, dim.height / 2 ));

		for (int i = 0; i < COLUMN_NAMES.length; i++)
		{
			TableColumn column = table.getColumnModel().getColumn(i);
			column.setCellRenderer(new ColumnRenderer());
		}
	}

	/**
	 * First moves visible connections of newly hidden types into their held-aside maps. Then it
	 * moves held-aside connections of types that are no longer hidden back to the end of the
	 * visible list and empties their maps. For example, a filter of {"1"} hides type 1 rows, and a
	 * later empty filter brings them back. updated() then re-sorts the list, so rows that came
	 * back take their sorted places.
	 */
	public void setNewFilter(HashSet filter)
	{
		this.filter = filter;

		Iterator i = connections.iterator();
		while (i.hasNext())
		{
			ConnectionInfo ci = (ConnectionInfo)i.next();

			String typeStr = ci.getType()+"";
			if (filter.contains(typeStr))
			{
				// Removes through the iterator so the loop can delete from the list it is walking
				// without a ConcurrentModificationException.
				i.remove();
				HashMap filterdConnectionsByType = ((HashMap)filterdConnections.get(typeStr));
				filterdConnectionsByType.put(ci.getProcess()+"|"+ci.getSender()+"|"+ci.getTarget(), ci);
			}
		}

		for (int j = 0; j < com.caldalix.cs.fix.constants.ConnectionTypeConstants.CONNECTION_TYPES.length; j++)
		{
			String typeStr = j+"";
			if (!filter.contains(typeStr))
			{
				HashMap typedFilterdConnectios = ((HashMap)filterdConnections.get(typeStr));

				if (typedFilterdConnectios != null)
				{
					Iterator valuesIterator = typedFilterdConnectios.values().iterator();
					while(valuesIterator.hasNext())
						connections.add(valuesIterator.next());

					typedFilterdConnectios.clear();
				}
			}
		}

		updated();
	}

	//	ConnectionsView interface
	public void setMouseListener(MouseListener listener)
	{
		scrollPane.addMouseListener(listener);
		table.addMouseListener(listener);
	}

	/**
	 * Only a selection triggers work; a cleared selection does nothing. The view row is mapped to
	 * the model row before the lookup, because the sorter may have reordered rows.
	 */
	private void connectionSelected(int connIndx, boolean isSelected)
	{
		if (isSelected)
		{
			int selectedIndex = tableSorter.getRealIndx(connIndx);
			selectedConn = model.getConnInfo(selectedIndex);
			owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			mediator.setSelectedConnection(selectedConn.getType() , selectedConn.getProcess(), selectedConn.getTarget(), selectedConn.getSender(), false);
		}
	}

	public void setSelected(int type, String process, String target, String sender)
	{
		// Marks only the row whose type, process, target and sender all match and unmarks every
		// other visible row; held-aside connections are not touched. The table is not repainted
		// here.
		for (int i = 0; i < connections.size(); i++)
		{
			ConnectionInfo ci = (ConnectionInfo)connections.get(i);
			if (ci.getType() == type && ci.getProcess().equals(process) && ci.getTarget().equals(target) && ci.getSender().equals(sender) )
					ci.setSelected(true);
			else ci.setSelected(false);
		}
	}

	//  ConnectionsView interface
    // startUpdate() tells the Connection view object that a new session update process has started
    // therfore, we mark all the existing displayed sessions with "not alive" so that if after the update process
    // they remain "not alive", they will be deleted as they are no more reported by the server an therefore dead
    public void startUpdate()
	{
		for (int i = 0; i < connections.size(); i++)
		{
			ConnectionInfo ci = (ConnectionInfo)connections.get(i);
			ci.updated=false;
		}


		// Also empties the held-aside maps, so that only connections reported again during this
		// cycle are held aside again.
		for (int i = 0; i < com.caldalix.cs.fix.constants.ConnectionTypeConstants.CONNECTION_TYPES.length; i++)
		{
			String typeStr = i+"";
			HashMap typedFilterdConnections = ((HashMap)filterdConnections.get(typeStr));
			typedFilterdConnections.clear();
		}

	}

	//  ConnectionsView interface
    // endUpdate() tells the Connection view object that the update process has ended
    // and the Sessions view must remove all the connections that are still not alive.
    public boolean endUpdate()
	{
    	boolean ret = false;
		Iterator i = connections.iterator();
		while (i.hasNext())
		{
			ConnectionInfo ci = (ConnectionInfo)i.next();
			if (!ci.updated)
			{
				i.remove();
				ret = true;
			}
		}

        return ret;
	}

	//  ConnectionsView interface
	public void updateConnection(int type, String process, String target, String sender, String state, Color color)
	{
		// A match needs the same process and the same session ID built from sender and target; the
		// type is ignored. An unknown connection is added and ends the call.
		ConnectionInfo ci = getConnInfo(process, target, sender);
		String typeStr = type+"";
		if (ci == null)
		{
			addConnection(type, process, target, sender, state, color);
			return;
		}
		else
		{
			// For a known connection whose type is hidden, the connection is also recorded in the
			// held-aside map for that type.
			if (filter.contains(typeStr))	// type is filtered out: keep the connection aside
			{
				HashMap typedFilterdConnections = ((HashMap)filterdConnections.get(typeStr));
				typedFilterdConnections.put(process+"|"+target+"|"+sender,ci);

			}
		}

		// The matched connection takes on the reported type, and update() raises an alert if its
		// state text changed.
		if (ci.getType() != type)   // if same connection but diff type
			ci.setType(type);
		ci.update(state, color);
	}

	//  ConnectionsView interface
    public void addConnection(int type, String process, String target, String sender, String state, Color color)
	{
		String typeStr = type+"";
		// A new ConnectionInfo starts with updated set, so the endUpdate of the current cycle
		// keeps it.
		ConnectionInfo ci = new ConnectionInfo(type, process, target, sender, state, color);
		if (filter.contains(typeStr))	// type is filtered out: keep the connection aside
		{
			HashMap typedFilterdConnections = ((HashMap)filterdConnections.get(typeStr));
			typedFilterdConnections.put(process+"|"+target+"|"+sender,ci);
		}
		else connections.add(ci);

		connectionsNo++;
	}

	public void updateSessionConnectionForApplication(String process, String application, String target, String sender, String state, Color color)
	{
	}

	//  ConnectionsView interface
    public void updated()
	{
		// Tells the sorter that all model data may have changed, then re-applies the last chosen
		// sort.
		tableSorter.tableChanged(new TableModelEvent(model));
		tableSorter.sortByLastColumn();
	}

	private ConnectionInfo getConnInfo(String process, String target, String sender)
	{
		int len = connections.size();
		ConnectionInfo ci = null;

		String connID = SessionID.calc(sender, target);
		for (int i = 0; i < len; i++)
		{
			ci = (ConnectionInfo) connections.get(i);
			if ( ci.getID().equals(connID) && ci.getProcess().equals(process))
				return ci;
		}

		return null;
	}

	private class ColumnRenderer extends DefaultTableCellRenderer
	{
		private static final long serialVersionUID = 1L;

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value,
													   boolean isSelected, boolean cellHasFocus, int row, int column)
		{
			Component comp = super.getTableCellRendererComponent(table, value,
																 isSelected, cellHasFocus, row, column);

			// The state column's text colour comes from the mediator, looked up by the state
			// string.
			if (column == STATE_COLUMN_INDEX)	// only State field has foreground color
			{
				String state = (String)value;
				Color foregroundCol = mediator.lookupForegroundColor(state);
				comp.setForeground(foregroundCol);
			}

			// row is a view index, so it is mapped to a list index before the connection is read,
			// because connections is in model order.
			ConnectionInfo ci = (ConnectionInfo)connections.get(tableSorter.getRealIndx(row));

			int type = ci.getType();
			comp.setBackground(mediator.lookupBackgroundColor(type));

			// The two marker columns of the selected row are drawn white on red, over the colours
			// set for the type above.
			if (ci.isSelected() && (column == SELECTION_RIGHT_COLUMN_INDEX || column == SELECTION_LEFT_COLUMN_INDEX))
			{
				comp.setForeground(Color.white);
				comp.setBackground(Color.red);
			}
            
			return comp;
		}
	}

	private class TableModel extends AbstractTableModel
	{
		private static final long serialVersionUID = 1L;

		public void init()
		{
		}

		public void close()
		{
		}

		public int getColumnCount()
		{
			return COLUMNS_NUMBER;
		}

		public int getRowCount()
		{
			return connections.size();
		}

		@Override
		public String getColumnName(int col)
		{
			return COLUMN_NAMES[col];
		}

		@Override
		public Class getColumnClass(int col)
		{
			return COLUMN_CLASSES[col];
		}

		public Object getValueAt(int row, int col)
		{
			// row here is already a model index into connections.
			ConnectionInfo ci = (ConnectionInfo)connections.get(row);
			switch (col)
			{
				case 0 :	// selection marker column (>)
					return ci.isSelected() ? ">":"";

				case 1 :
					return ci.getProcess();
				case 2 :
					return ci.getSender();
				case 3 :
					return ci.getTarget();
				case 4 :
					return ci.getState();
				case 5 :	// selection marker column (<)
					return ci.isSelected() ? "<":"";
			}
			return null;
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			return false;
		}

		public ConnectionInfo getConnInfo(int indx)
		{
			return (ConnectionInfo)connections.get(indx);
		}

	}

	/**
	 * One table row. Identity rests on the ID from SessionID.calc(sender, target), whose hash is
	 * cached at construction. equals compares those cached hashes for another ConnectionInfo, and
	 * compares the reference for a String.
	 */
	private class ConnectionInfo implements com.caldalix.cs.fix.constants.ConnectionTypeConstants
	{
		private String process = "N/A";
		private String target;
		private String sender;
		private String state;
		private Color color;
		private int type;
		private boolean isSelected;
		/**
		 * Liveness flag for the refresh cycle: startUpdate clears it, and the constructor and
		 * update() set it.
		 */
		private boolean updated = false;
		private boolean alert = false;
		private int hashCode;
		private String id;

		public ConnectionInfo(int type, String process, String target, String sender, String state, Color color)
		{
			this.target = target;
			this.sender = sender;
			this.state = state;
			this.color = color;
			this.process = process;
			updated = true;
			this.type = type;

			id = com.caldalix.cs.fix.fixgateway.api.SessionID.calc(sender, target);
			hashCode = id.hashCode();
		}

		public void update(String state, Color color)
		{
			// The current state must be non-null. When the state text differs, an alert rule is
			// built from the type, process, sender, target and new state and passed to the
			// mediator, before the new state is stored.
			if (!this.state.equals(state))	// state has changed
			{
				RulesSetting.Rule rule = RulesSetting.createNewRule("", type, process, sender, target, state);
				mediator.addNewAlert(rule);
			}
			this.state = state;
			this.color = color;
			updated = true;
		}


		@Override
		public int hashCode()
		{
			return hashCode;
		}

		public String getTarget()
		{
			return target;
		}

		public String getProcess()
		{
			return process;
		}

		public String getSender()
		{
			return sender;
		}

		public String getState()
		{
			return state;
		}

		public Color getColor()
		{
			return color;
		}

		public String getID()
		{
			return id;
		}

		public int getType()
		{
			return type;
		}

		public void setAlert(boolean alert)
		{
			this.alert = alert;
		}

		public boolean isSelected()
		{
			return isSelected;
		}

		public boolean isAlertOn()
		{
			return alert;
		}

		/**
		 * Returns the value just assigned.
		 */
		public boolean setSelected(boolean selected)
		{
			return isSelected = selected;
		}

		public void setType(int type)
		{
			this.type = type;
		}

		@Override
		public boolean equals(Object o)
		{
			if (o.getClass() == ConnectionInfo.class)
			{
				ConnectionInfo ci = (ConnectionInfo)o;
				if (this.hashCode == ci.hashCode)
					return true;
				else
					return false;
			}
			else if (o.getClass() == String.class)
			{
				String ciID = (String)o;
				if (this.id == ciID)
					return true;
				else
					return false;
			}
			else
				return false;
		}
	}
}
