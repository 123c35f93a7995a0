/*
 * Table-backed composite. It creates a TableViewer with ArrayContentProvider, so the list passed
 * to setViewerInput becomes its rows. It maps item counts, removal, column clearing and control
 * access onto the underlying Table.
 */
package elrebex.ui.editor.core;

import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

public class TableFilterComposite<T> extends FilterableComposite<T, TableViewer, Table, TableFilterComposite<T>> {
	TableFilterComposite(ViewerBuilder<T, TableViewer, Table, TableFilterComposite<T>> builder) {
		super(builder);
	}

	@Override
	protected TableViewer createViewer() {
		ViewerBuilder<T, TableViewer, Table, TableFilterComposite<T>> builder = getBuilder();
		// The viewer style comes from the builder; the virtual flag was derived from the same
		// value.
		TableViewer tableViewer = new TableViewer(this, builder.getViewerStyle());
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());
		if (virtual) {
			// JFace needs hash lookup set before any input; createViewer runs in the constructor,
			// before setItems can be called.
			tableViewer.setUseHashlookup(true);
		}
		final Table table = tableViewer.getTable();
		table.setLinesVisible(builder.isLinesVisible());
		table.setHeaderVisible(builder.isHeaderVisible());
		// Fills and grabs both directions, so the table takes the space the filter field and label
		// leave.
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		return tableViewer;
	}

	public Table getTable() {
		return getTypedViewer().getTable();
	}

	@Override
	protected void removeFromViewer(List items) {
		getTypedViewer().remove(items.toArray());
	}

	@Override
	protected void setItemCount(int count) {
		getTypedViewer().setItemCount(count);
	}

	@Override
	protected int getItemCount() {
		return getTable().getItemCount();
	}

	@Override
	public void clearColumns() {
		Table table = getTypedViewer().getTable();
		int columnCount = table.getColumnCount();
		// The count is taken first and index 0 is disposed each time, because disposing shifts
		// later columns down; 3 columns means three disposals of column 0.
		for (int i = 0; i < columnCount; i++) {
			table.getColumn(0).dispose();
		}
	}

	@Override
	public Table getControl() {
		return getTable();
	}

	/**
	 * Starts the option chain at CompositeOptions, so composite settings can come first.
	 */
	public static <T> CompositeOptions<T, TableFilterComposite<T>> newTableBuilder(Composite parent) {
		return new TableBuilder<>(parent);
	}
}
