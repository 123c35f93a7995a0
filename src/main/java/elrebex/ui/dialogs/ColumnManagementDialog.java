/*
 * Lets the user choose which tag columns appear, and in what order, using two filterable tables
 * side by side: available columns on the left and configured columns on the right. The saved order
 * is copied into savedColumns when the dialog is built. Both tables are filled from it once the
 * widgets exist. After that, arrow buttons and double-clicks move tags between the two working
 * lists and reorder the configured list. OK writes the configured list back to the settings; the
 * default button resets savedColumns to the defaults and rebuilds both lists.
 */
package elrebex.ui.dialogs;

import static elrebex.image.SwtSupport.centerShell;
import static elrebex.image.SwtSupport.runAsync;
import static elrebex.image.SwtSupport.scaleInt;

import elrebex.profile2.AppConstants;
import elrebex.profile2.ColumnSettings;
import elrebex.functional.PairPredicate;
import elrebex.model.tag.Tag;
import elrebex.model.tag.TagGroup;
import elrebex.ui.dialogs2.DefaultButtonDialog;
import elrebex.ui.editor.core.TableFilterComposite;
import elrebex.ui.i18n.GuiMessages;
import elrebex.image.Icon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

public class ColumnManagementDialog extends DefaultButtonDialog
{
	private final ColumnSettings settings;
	/**
	 * Saved column order. It changes only on OK or the default button, and every refresh rebuilds
	 * both working lists from it.
	 */
	private final List<Tag> savedColumns = new LinkedList<>();
	/**
	 * Working lists shown in the left and right tables; moves and reorders edit these lists, never
	 * savedColumns.
	 */
	private final List<Tag> availableColumns = new ArrayList<>();
	private final List<Tag> configuredColumns = new ArrayList<>();
	private List<Tag> allColumns;
	private TableFilterComposite<Tag> availableTable;
	private TableFilterComposite<Tag> configuredTable;

	public ColumnManagementDialog(Shell shell)
	{
		super(shell);
		setDefaultButton(true);
		settings = ColumnSettings.getInstance();
		// A copy, so edits made in the dialog reach the settings only through okPressed.
		savedColumns.addAll(settings.getTags());

		// Start with all enabled columns and sort them by localized name
		this.allColumns = TagGroup.visibleTags()
				.filter(Tag::isEnabled)
				.sorted(Comparator.comparing(Tag::getLocalizedName))
				.collect(Collectors.toList());
	}

	/**
	 * Keeps the saved order but drops saved tags that are not in allColumns, so a saved tag that
	 * is now disabled stays out of the right table. It needs configuredTable, so it can only run
	 * after createDialogArea.
	 */
	private void refreshConfigured()
	{
		configuredColumns.clear();
		savedColumns.stream().filter(allColumns::contains)
				.forEachOrdered(configuredColumns::add);
		configuredTable.setItemsAndFilter(configuredColumns);
	}

	/**
	 * Lists each enabled visible tag that is not saved, in allColumns' name order; with
	 * refreshConfigured, each tag of allColumns ends up in exactly one table.
	 */
	private void refreshAvailable()
	{
		availableColumns.clear();
		allColumns.stream().filter(Predicate.not(savedColumns::contains))
				.forEachOrdered(availableColumns::add);
		availableTable.setItemsAndFilter(availableColumns);
	}

	@Override
	public void create()
	{
		super.create();
		setTitle(GuiMessages.format("TableColumnManagementDialog.title"));
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite dialogArea = (Composite)super.createDialogArea(parent);
		// Margins are scaled for the display, like the column width below.
		int margin = scaleInt(10);

		Composite tablesPanel = new Composite(dialogArea, SWT.NONE);
		tablesPanel.setLayout(GridLayoutFactory.swtDefaults()
				.numColumns(4)
				.margins(margin, margin)
				.create());
		tablesPanel.setLayoutData(GridDataFactory.fillDefaults().grab(true, true)
				.create());

		// Each label spans two of the four grid columns. The first sits over the available table
		// and move buttons, the second over the configured table and order buttons.
		GridDataFactory labelLayoutData = GridDataFactory.swtDefaults().span(2, 0);

		Label availableLabel = new Label(tablesPanel, SWT.NONE);
		availableLabel.setText(GuiMessages.format("TableColumnManagementDialog.label.available") + ":");
		availableLabel.setLayoutData(labelLayoutData.create());
		Label configuredLabel = new Label(tablesPanel, SWT.NONE);
		configuredLabel.setText(GuiMessages.format("TableColumnManagementDialog.label.configured") + ":");
		configuredLabel.setLayoutData(labelLayoutData.create());

		// Null or non-Tag elements render as empty text instead of failing.
		ColumnLabelProvider labelProvider = ColumnLabelProvider.createTextProvider(it -> Optional.ofNullable(it)
				.filter(Tag.class::isInstance)
				.map(Tag.class::cast)
				.map(Tag::getLocalizedName)
				.orElse(""));
		int minWidth = scaleInt(140);

		// Matches when the lowercased localized name contains the filter text as passed in; for a
		// tag named "Camera Model", the text "model" matches.
		PairPredicate<String, Tag> filter = (a, b) -> b.getLocalizedName()
				.toLowerCase()
				.contains(a);

		this.availableTable = TableFilterComposite.<Tag>newTableBuilder(tablesPanel)
				.setViewerStyle(SWT.BORDER | SWT.FULL_SELECTION)
				.setMatcher(filter)
				.build();
		availableTable.setLayoutData(GridDataFactory.fillDefaults().grab(true, true)
				.create());
		TableViewer availableViewer = availableTable.getTypedViewer();
		// A double-click does the same as the right arrow button.
		availableViewer.addDoubleClickListener(it -> moveToConfigured());
		availableViewer.setComparator(new ColumnOrderComparator(configuredColumns));
		TableViewerColumn availableColumn = new TableViewerColumn(availableViewer, SWT.NONE);
		availableColumn.setLabelProvider(labelProvider);
		availableColumn.getColumn().setWidth(minWidth);

		/* Move Buttons */
		Composite buttonPanel = new Composite(tablesPanel, SWT.NONE);
		buttonPanel.setLayout(new GridLayout());
		buttonPanel.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
		Button add = new Button(buttonPanel, SWT.ARROW | SWT.RIGHT | SWT.FLAT);
		add.addSelectionListener(SelectionListener.widgetSelectedAdapter(it -> moveToConfigured()));
		Button remove = new Button(buttonPanel, SWT.ARROW | SWT.LEFT | SWT.FLAT);
		remove.addSelectionListener(SelectionListener.widgetSelectedAdapter(it -> moveToAvailable()));

		this.configuredTable = TableFilterComposite.<Tag>newTableBuilder(tablesPanel)
				.setViewerStyle(SWT.BORDER | SWT.FULL_SELECTION)
				.setMatcher(filter)
				.build();
		configuredTable.setLayoutData(GridDataFactory.fillDefaults().grab(true, true)
				.create());
		TableViewer configuredViewer = configuredTable.getTypedViewer();
		configuredViewer.addDoubleClickListener(it -> moveToAvailable());
		configuredViewer.setContentProvider(ArrayContentProvider.getInstance());
		configuredViewer.setComparator(new ColumnOrderComparator(availableColumns));
		Table configuredTable = configuredViewer.getTable();
		configuredTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		configuredTable.setHeaderVisible(false);
		configuredTable.setLinesVisible(false);
		TableViewerColumn configuredColumn = new TableViewerColumn(configuredViewer, SWT.NONE);
		configuredColumn.setLabelProvider(labelProvider);
		configuredColumn.getColumn().setWidth(minWidth);

		Composite orderPanel = new Composite(tablesPanel, SWT.NONE);
		orderPanel.setLayout(new GridLayout());
		orderPanel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		Button up = new Button(orderPanel, SWT.ARROW | SWT.UP | SWT.FLAT);
		// Swaps the selected tag with the one above it in configuredColumns and redraws; nothing
		// happens with no selection or when the tag is already first.
		up.addSelectionListener(SelectionListener.widgetSelectedAdapter(it -> selectedItem(configuredViewer).ifPresent(current -> previousItem(configuredColumns, current).ifPresent(previous ->
		{
			Collections.swap(configuredColumns, configuredColumns.indexOf(current), configuredColumns.indexOf(previous));
			configuredViewer.refresh();
		}))));
		Button down = new Button(orderPanel, SWT.ARROW | SWT.DOWN | SWT.FLAT);
		// Mirror of the up button: nothing happens when the selected tag is already last.
		down.addSelectionListener(SelectionListener.widgetSelectedAdapter(it -> selectedItem(configuredViewer).ifPresent(current -> nextItem(configuredColumns, current).ifPresent(next ->
		{
			Collections.swap(configuredColumns, configuredColumns.indexOf(current), configuredColumns.indexOf(next));
			configuredViewer.refresh();
		}))));

		// Fills both tables from savedColumns through runAsync once the dialog area exists; both
		// refresh methods rely on the table fields assigned above.
		runAsync(() ->
		{
			refreshAvailable();
			refreshConfigured();
		});

		return dialogArea;
	}

	@Override
	protected void okPressed()
	{
		// The working list is copied into savedColumns and handed to the settings only here, so
		// Cancel leaves the settings as they were.
		super.okPressed();
		savedColumns.clear();
		savedColumns.addAll(configuredColumns);
		settings.setTags(savedColumns);
	}

	@Override
	protected void onDefaultButtonPressed()
	{
		// Any moves or reorders made so far are discarded, because both refreshes rebuild the
		// working lists from the defaults. The settings change only if OK follows.
		savedColumns.clear();
		savedColumns.addAll(AppConstants.getDefaultTags());
		runAsync(() ->
		{
			refreshAvailable();
			refreshConfigured();
		});
	}

	@Override
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		shell.setText("Exif Sorter - " + GuiMessages.format("TableColumnManagementDialog.title"));
		Point size = shell.getSize();
		// min width and height
		shell.setSize(new Point(Math.max(500, size.x), Math.max(400, size.y)));
		shell.setImage(Icon.CHANGE_COLUMNS.getImage());

		centerShell(getParentShell(), shell);
	}

	/**
	 * Returns the element after from, or empty when from is absent (index -1) or last; with three
	 * items, index 2 gives 2 + 1 == 3 and so empty.
	 */
	public Optional<Tag> nextItem(List<Tag> items,
	                              Tag from)
	{
		final int selectedItemIndex = items.indexOf(from);
		if (selectedItemIndex < 0 || selectedItemIndex + 1 == items.size())
		{
			return Optional.empty();
		}
		return Optional.ofNullable(items.get(selectedItemIndex + 1));
	}

	/**
	 * Empty when from is first (index 0) or absent (index -1).
	 */
	public Optional<Tag> previousItem(List<Tag> items,
	                                  Tag from)
	{
		final int selectedItemIndex = items.indexOf(from);
		if (selectedItemIndex <= 0)
		{
			return Optional.empty();
		}
		return Optional.ofNullable(items.get(selectedItemIndex - 1));
	}

	private void moveToConfigured()
	{
		moveItem(availableTable, configuredTable, availableColumns, configuredColumns);
	}

	private void moveToAvailable()
	{
		moveItem(configuredTable, availableTable, configuredColumns, availableColumns);
	}

	/**
	 * Moves the first selected tag to the end of the other list and table, then selects it there.
	 * The neighbour is looked up before removal so the source keeps a selection: moving C out of
	 * [A, B, C] finds no next item, so B is selected.
	 */
	private void moveItem(final TableFilterComposite<Tag> source,
	                      final TableFilterComposite<Tag> destination,
	                      final List<Tag> sourceList,
	                      final List<Tag> destinationList)
	{
		TableViewer sourceViewer = source.getTypedViewer();
		TableViewer destinationViewer = destination.getTypedViewer();
		selectedItem(sourceViewer).ifPresent(current ->
		{
			Optional<Tag> next = nextItem(sourceList, current).or(() -> previousItem(sourceList, current));
			sourceList.remove(current);
			sourceViewer.remove(current);
			destinationList.add(current);
			destinationViewer.add(current);
			destinationViewer.refresh();
			// The true flag reveals the moved tag, scrolling it into view.
			destinationViewer.setSelection(new StructuredSelection(current), true);
			next.ifPresent(it -> sourceViewer.setSelection(new StructuredSelection(it), true));
		});
	}

	/**
	 * Empty when nothing is selected or the first selected element is not a Tag; only the first
	 * element of a multi-selection is used.
	 */
	private Optional<Tag> selectedItem(final TableViewer source)
	{
		return Optional.ofNullable(source.getStructuredSelection())
				.map(IStructuredSelection::getFirstElement)
				.filter(Tag.class::isInstance)
				.map(Tag.class::cast);
	}
}
