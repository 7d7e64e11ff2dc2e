package com.caldalix.cs.fix.fixgateway.opr.guiclient3;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Shows the rows of another TableModel sorted by the column whose header was clicked last;
 * clicking the same header again reverses the order. Until a header is clicked the rows keep the
 * model order. The row mapping is rebuilt on tableChanged, so the model must be reported through
 * it after every change.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {
	private static final long serialVersionUID = 1L;

	private TableModel model;
	private int[] indexes = new int[0];
	private int sortingColumn = -1;
	private boolean ascending = true;

	public TableSorter(TableModel model) {
		this.model = model;
		model.addTableModelListener(this);
		// Builds the identity mapping for the rows the model already has.
		tableChanged(new TableModelEvent(model));
	}

	public int getRowCount() {
		return indexes.length;
	}

	public int getColumnCount() {
		return model.getColumnCount();
	}

	public String getColumnName(int column) {
		return model.getColumnName(column);
	}

	public Class getColumnClass(int column) {
		return model.getColumnClass(column);
	}

	public Object getValueAt(int row, int column) {
		// The view row is mapped to its model row through indexes.
		return model.getValueAt(indexes[row], column);
	}

	/**
	 * @return the model row shown at the given view row
	 */
	public int getRealIndx(int row) {
		return indexes[row];
	}

	public void tableChanged(TableModelEvent e) {
		// Every model change resets the view to model order. A header click sorts again
		// afterwards.
		indexes = new int[model.getRowCount()];
		for (int i = 0; i < indexes.length; i++)
			indexes[i] = i;
		fireTableChanged(e);
	}

	public void sortByLastColumn() {
		if (sortingColumn < 0)
			return;
		// insertion sort: the tables are small and it keeps equal rows in model order
		for (int i = 1; i < indexes.length; i++)
			for (int j = i; j > 0 && compare(indexes[j - 1], indexes[j]) > 0; j--) {
				int row = indexes[j];
				indexes[j] = indexes[j - 1];
				indexes[j - 1] = row;
			}
		fireTableDataChanged();
	}

	private int compare(int row1, int row2) {
		// Cells compare as strings, so "10" sorts before "9" and a null cell sorts as "null".
		int res = String.valueOf(model.getValueAt(row1, sortingColumn)).compareTo(
				String.valueOf(model.getValueAt(row2, sortingColumn)));
		return ascending ? res : -res;
	}

	public void addMouseListenerToHeaderInTable(final JTable table) {
		table.getTableHeader().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int column = table.convertColumnIndexToModel(table.getColumnModel().getColumnIndexAtX(e.getX()));
				// A click beyond the last column gives -1, which convertColumnIndexToModel passes
				// through.
				if (column < 0)
					return;
				// A new column starts ascending and a repeated click flips the order. Clicking
				// columns 2, 2, 3 gives ascending, descending, ascending.
				ascending = (column != sortingColumn) || !ascending;
				sortingColumn = column;
				tableChanged(new TableModelEvent(model));
				sortByLastColumn();
			}
		});
	}
}
