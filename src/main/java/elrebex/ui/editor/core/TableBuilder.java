/*
 * Tree-less builder variant for tables: it keeps the ViewerBuilder options, and build() creates a
 * TableFilterComposite that reads them while it is constructed.
 */
package elrebex.ui.editor.core;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

class TableBuilder<T> extends ViewerBuilder<T, TableViewer, Table, TableFilterComposite<T>> {
	public TableBuilder(Composite parent) {
		super(parent);
	}

	public TableFilterComposite<T> createTableFilter() {
		return new TableFilterComposite<>(this);
	}

	@Override
	public TableFilterComposite<T> build() {
		return createTableFilter();
	}

}
