/*
 * Shows a modal window that lists error entries with their file path and message, plus a button
 * that copies the table as comma-separated text. show() builds the shell and table first, then the
 * buttons that read them. It opens and centers the shell and runs its own event loop, so it
 * returns only once the window is disposed. The close button just closes the shell, which ends
 * that loop.
 */
package elrebex.ui.dialogs;

import static elrebex.profile2.AppConstants.LINE_SEPARATOR;
import static elrebex.image.SwtSupport.centerShell;
import static elrebex.image.SwtSupport.scaleInt;

import elrebex.model.ErrorEntry;
import elrebex.model.MediaItem;
import elrebex.ui.i18n.GuiMessages;
import elrebex.support.ValueFormatter;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.widgets.WidgetFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class ErrorListDialog extends Dialog
{
	private final List<ErrorEntry> errors;
	private final Shell parentShell;
	/**
	 * Created in buildTable, so it is null until show() runs.
	 */
	private Shell shell;
	private TableViewer errorTable;

	public ErrorListDialog(Shell parent,
	                       List<ErrorEntry> errors)
	{
		super(parent, SWT.APPLICATION_MODAL);
		this.parentShell = parent;
		this.errors = errors;
		setText(GuiMessages.format("ErrorListDialog.dialogTitle"));
	}

	public void show()
	{
		// buildTable must come first: it creates the shell that buildButtons adds to and the table
		// that the copy button reads.
		buildTable();
		buildButtons();
		shell.open();
		shell.layout();
		centerShell(parentShell, shell);
		//run the event loop as long as the dialog is open
		Display display = getParent().getDisplay();
		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	private void buildButtons()
	{
		// Two equal-width columns, one per button, with no horizontal margin.
		GridLayout layout = new GridLayout(2, true);
		layout.marginWidth = 0;
		Composite buttonBar = WidgetFactory.composite(SWT.NONE)
				.layout(layout)
				.layoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1))
				.create(shell);

		int width = scaleInt(100);
		// One factory builds both buttons' layout data. align is set again before each create, so
		// copy sits left and close sits right, each at least 100 scaled pixels wide.
		var buttonLayoutData = GridDataFactory.swtDefaults()
				.grab(true, false)
				.hint(width, SWT.DEFAULT)
				.minSize(width, SWT.DEFAULT);
		WidgetFactory.button(SWT.NONE)
				.text(GuiMessages.format("common.button.copy.text"))
				.layoutData(buttonLayoutData.align(SWT.LEFT, SWT.CENTER)
						.create())
				.onSelect(e ->
				{
					Table table = errorTable.getTable();
					// Used to read every cell of a row; with two columns, rangeClosed(0, 1) yields
					// indices 0 and 1.
					int columnCount = table.getColumnCount();
					// Header row built from the column titles in table order.
					String header = Arrays.stream(table.getColumns())
							.map(Item::getText)
							.collect(Collectors.joining(","));
					// Values are joined with commas without quoting; ValueFormatter.toText is
					// applied to each cell.
					String lines = Arrays.stream(table.getItems())
							.map(it -> IntStream.rangeClosed(0, columnCount - 1)
									.mapToObj(it::getText)
									.map(ValueFormatter::toText)
									.collect(Collectors.joining(",")))
							.collect(Collectors.joining(LINE_SEPARATOR));
					// The header, a separator, then the rows: two errors give three lines with no
					// trailing separator.
					String data = header + LINE_SEPARATOR + lines;
					// The clipboard is disposed in finally even if setContents throws, releasing
					// its system resources.
					Clipboard clipboard = new Clipboard(parentShell.getDisplay());
					try
					{
						TextTransfer transfer = TextTransfer.getInstance();
						clipboard.setContents(new Object[]{data}, new Transfer[]{transfer});
					}
					finally
					{
						clipboard.dispose();
					}
				})
				.create(buttonBar);

		WidgetFactory.button(SWT.NONE)
				.text(GuiMessages.format("common.button.close.text"))
				.layoutData(buttonLayoutData.align(SWT.RIGHT, SWT.CENTER)
						.create())
				.onSelect(e -> shell.close())
				.create(buttonBar);
	}

	private void buildTable()
	{
		// Resizable and application-modal; its one-column layout stacks the heading, the table and
		// the button bar.
		shell = new Shell(getParent(), SWT.CLOSE | SWT.MIN | SWT.MAX | SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL | SWT.RESIZE);
		shell.setText(getText());
		GridLayout layout = new GridLayout(1, false);

		shell.setLayout(layout);
		WidgetFactory.label(SWT.NONE)
				.text(GuiMessages.format("ErrorListDialog.heading") + ":")
				.create(shell);

		errorTable = new TableViewer(shell, SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
		errorTable.setContentProvider(ArrayContentProvider.getInstance());
		final Table table = errorTable.getTable();
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		// fileLabel
		TableViewerColumn fileColumn = new TableViewerColumn(errorTable, SWT.NONE);
		// Shows empty text when the entry has no item or the item has no path, because each step
		// of the Optional chain can come back empty.
		fileColumn.setLabelProvider(new OptionalTextLabelProvider(it -> it.map(ErrorEntry::getItem)
				.map(MediaItem::getPath)
				.map(Path::toString)));

		final TableColumn fileTableColumn = fileColumn.getColumn();
		int width = scaleInt(300);
		fileTableColumn.setWidth(width);
		fileTableColumn.setText(GuiMessages.format("ErrorListDialog.columnFile"));

		// messageLabel
		TableViewerColumn messageColumn = new TableViewerColumn(errorTable, SWT.NONE);
		messageColumn.setLabelProvider(new OptionalTextLabelProvider(it -> it.map(ErrorEntry::getMessage)));

		final TableColumn messageTableColumn = messageColumn.getColumn();
		width = scaleInt(400);
		messageTableColumn.setWidth(width);
		messageTableColumn.setText(GuiMessages.format("ErrorListDialog.columnErrorMessage"));
		// ArrayContentProvider turns the list into one row per entry.
		errorTable.setInput(errors);
	}
}
