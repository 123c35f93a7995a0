/*
 * Combines a filter text field, a viewer made by the subclass and an item count label in one grid
 * column, and keeps the full item list and the current selection itself. Edits to the filter text
 * reach onFilterTextChanged. A virtual viewer then gets the matching subset, computed in memory.
 * Any other viewer gets a TextViewerFilter, whose counts come back through updateCountLabel.
 * Viewer selection events are copied into the selection field and forwarded to the listeners added
 * here, except while runSilently runs. The constructor sets builder, matcher and virtual before
 * calling createViewer, because subclasses read them there.
 */
package elrebex.ui.editor.core;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import elrebex.functional.PairPredicate;
import elrebex.ui.editor.DelayedModifyListener;
import elrebex.ui.i18n.GuiMessages;
import elrebex.image.SwtSupport;

/**
 * A composite that wraps a specific viewer together with a filter text field
 * and a label showing the number of items.
 *
 * @param <T>
 *            the type
 * @param <V>
 *            the viewer type
 * @param <W>
 *            the control type
 * @param <R>
 *            the type to create
 *
 * @see StructuredViewer
 */
@SuppressWarnings("unchecked")
public abstract class FilterableComposite<T, V extends ColumnViewer, W, R extends FilterableItems<T, V, W>>
		extends Composite implements FilterableItems<T, V, W> {
	private ViewerBuilder<T, V, W, R> builder;
	private Text filterText;
	private Label countLabel;
	protected boolean virtual;
	private PairPredicate<String, T> matcher;
	/**
	 * Full item list, never null; replaced as a whole by setItems and removeItems.
	 */
	private List<T> items = Collections.emptyList();
	/**
	 * Read-only list of the last selection; it is replaced, never changed in place.
	 */
	private List<T> selection = Collections.emptyList();
	private V viewer;
	private ListenerList<ISelectionChangedListener> selectionListeners = new ListenerList<>();
	/**
	 * False only inside runSilently; the viewer's selection listener then drops events.
	 */
	private boolean notifying = true;

	public FilterableComposite(ViewerBuilder<T, V, W, R> builder) {
		super(builder.getParent(), builder.getCompositeStyle());
		this.builder = builder;
		matcher = this.builder.getMatcher();
		// For example, a viewer style of SWT.BORDER | SWT.VIRTUAL gives true; the builder's
		// default style gives false.
		virtual = (this.builder.getViewerStyle() & SWT.VIRTUAL) == SWT.VIRTUAL;
		GridLayoutFactory layoutFactory = GridLayoutFactory.swtDefaults();
		UnaryOperator<GridLayoutFactory> layoutCustomizer = this.builder.getLayoutCustomizer();
		if (layoutCustomizer != null) {
			layoutFactory = layoutCustomizer.apply(layoutFactory);
		}
		// The customizer runs first, so numColumns(1) and equalWidth(false) override anything it
		// set for those two values.
		setLayout(layoutFactory.numColumns(1).equalWidth(false).create());
		filterText = new Text(this, SWT.BORDER);
		// Exclude keeps a hidden field from taking a grid row; setVisible is still needed, because
		// exclude affects only the layout.
		filterText.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false)
				.exclude(!this.builder.isFilterVisible()).create());
		filterText.setVisible(this.builder.isFilterVisible());
		filterText.setMessage(GuiMessages.format("common.filter"));
		filterText.addModifyListener(new DelayedModifyListener(this::onFilterTextChanged));
		// Children are created in the order filter, viewer, label, which is also their
		// top-to-bottom order in the single column.
		viewer = createViewer();
		viewer.addSelectionChangedListener(event -> {
			if (!notifying) {
				return;
			}
			setSelectionItems(event.getStructuredSelection().toList());
			// Listeners get the stored selection with the viewer as source, not the original
			// event.
			SelectionChangedEvent changeEvent = new SelectionChangedEvent(viewer,
					new StructuredSelection(selection));
			selectionListeners.forEach(listener -> listener.selectionChanged(changeEvent));
		});
		countLabel = new Label(this, SWT.NONE);
		countLabel.setLayoutData(GridDataFactory.swtDefaults().align(SWT.RIGHT, SWT.CENTER)
				.exclude(!this.builder.isLabelVisible()).create());
	}

	private void onFilterTextChanged() {
		if (virtual) {
			refreshFiltered();
		} else {
			refreshUnfiltered();
		}
	}

	/**
	 * Examples: 0 total gives an empty label; 1 of 1 gives "1 " plus the "common.item" text; 3
	 * shown of 10 gives "3 / 10 " plus the "common.items" text.
	 */
	private void updateCountLabel(int originalCount, int displayedCount) {
		String text = "";
		if (originalCount != 0) {
			text = originalCount + " " + GuiMessages.format(originalCount == 1 ? "common.item" : "common.items");
			if (originalCount != displayedCount) {
				text = displayedCount + " / " + text;
			}
		}
		final String finalText = text;
		SwtSupport.runAsync(() -> {
			countLabel.setText(finalText);
			// The label's parent is this composite; laying it out again lets the label resize to
			// the new text.
			countLabel.getParent().layout();
		});
	}

	private void refreshUnfiltered() {
		// This local shadows the Text field of the same name and holds the lowercased filter.
		String filterText = getFilterText();
		resetViewerFilters();
		if (!filterText.isBlank()) {
			// JFace refreshes the viewer when a filter is added, and the filter pass then reports
			// the shown and total counts to updateCountLabel.
			SwtSupport.runAsync(() -> addViewerFilter(new TextViewerFilter<>(filterText, matcher, this::updateCountLabel)));
		} else {
			// With no filter, the count comes from the widget's own item count.
			int count = SwtSupport.callOnUiThread(this::getItemCount);
			updateCountLabel(count, count);
		}
	}

	private void refreshFiltered() {
		// Does nothing for a non-virtual viewer or when no matcher was set.
		if (virtual && matcher != null) {
			final String filterText = SwtSupport.callOnUiThread(this::getFilterText);
			final int originalCount = items.size();
			final List<T> filteredItems;
			final int filteredCount;
			if (filterText.isBlank()) {
				filteredItems = items;
				filteredCount = originalCount;
			} else {
				// Always filters the full items list, so narrowing or widening the text gives the
				// right subset.
				filteredItems = items.stream().filter(i -> matcher.apply(filterText, i)).toList();
				filteredCount = filteredItems.size();
			}
			SwtSupport.runOnUiThread(() -> {
				// The count is not refreshed here, because the next line sets both the total and
				// the filtered number.
				applyItems(filteredItems, false);
				updateCountLabel(originalCount, filteredCount);
			});
		}
	}

	private String getFilterText() {
		// The text is lowercased, so the matcher always receives lowercase input.
		return SwtSupport.callOnUiThread(() -> filterText.getText().toLowerCase());
	}

	@Override
	public final void setItems(List items, boolean removeFilter) {
		// Wraps the caller's list in a read-only view rather than copying it.
		this.items = Collections.unmodifiableList(items);
		if (removeFilter && isFiltering()) {
			// Setting the text to empty fires the field's modify listener like any edit.
			clearFilterText();
		}
		int size = items.size();
		// Shows the plain total first; a later refresh can replace it with "shown / total".
		updateCountLabel(size, size);
		// A virtual viewer gets only the filtered view; when the filter is kept, the unfiltered list
		// never reaches it. Any other viewer gets the full list and filters it itself.
		if (!removeFilter) {
			if (!virtual) {
				applyItems(items, false);
			}
			onFilterTextChanged();
		} else {
			applyItems(items, false);
			onFilterTextChanged();
		}
	}

	@Override
	public boolean isFiltering() {
		// Reads the widget directly, so this must be called on the UI thread.
		return !filterText.getText().isBlank();
	}

	public ViewerBuilder<T, V, W, R> getBuilder() {
		return builder;
	}

	/**
	 * updateCount is true only from removeItems; the label then shows the items size as both
	 * numbers, without a "shown /" prefix.
	 */
	private void applyItems(List<T> items, boolean updateCount) {
		setViewerInput(items);
		if (virtual) {
			// A virtual widget is also told the row count explicitly.
			setItemCount(items.size());
		}
		if (updateCount) {
			refreshCount();
		}
	}

	private void setSelectionItems(List<T> items) {
		// A null list becomes empty, so getSelectedItems never returns null.
		this.selection = items != null ? Collections.unmodifiableList(items) : Collections.emptyList();
	}

	protected boolean isVirtual() {
		return virtual;
	}

	private void refreshCount() {
		int size = items.size();
		updateCountLabel(size, size);
	}

	private void clearFilterText() {
		filterText.setText("");
	}

	@Override
	public void removeItems(List deletedItems) {
		// Deleted items leave the selection first, so getSelectedItems never returns removed elements.
		setSelectionItems(selection.stream().filter(Predicate.not(deletedItems::contains)).toList());
		// Drops every element equal to one in deletedItems; the result from toList is
		// unmodifiable.
		items = items.stream().filter(Predicate.not(deletedItems::contains)).toList();
		applyItems(items, true);
	}

	protected abstract void removeFromViewer(List<T> items);

	/**
	 * Called from this class's constructor, after builder and virtual are set and before the count
	 * label exists.
	 */
	protected abstract V createViewer();

	/** Pendant to {@link #getItemCount()} */
	protected abstract void setItemCount(int count);

	/** Pendant to {@link #setItemCount(int)} */
	protected abstract int getItemCount();

	@Override
	public V getViewer() {
		return getTypedViewer();
	}

	public final V getTypedViewer() {
		return viewer;
	}

	protected final void addViewerFilter(ViewerFilter filter) {
		viewer.addFilter(filter);
	}

	protected final void resetViewerFilters() {
		// Runs on the UI thread; addViewerFilter makes no thread switch, so callers must already
		// be on it.
		SwtSupport.runOnUiThread(viewer::resetFilters);
	}

	@Override
	public final List<T> getSelectedItems() {
		return selection;
	}

	public final void setSelectedItems(List<T> items) {
		setSelectionItems(items);
		// The viewer listener is muted, so selection keeps exactly the given items even if the
		// viewer cannot select some of them; true makes the viewer reveal the selection.
		runSilently(
				() -> viewer.setSelection(new StructuredSelection(selection), true));
	}

	public final void addSelectionListener(ISelectionChangedListener listener) {
		selectionListeners.add(listener);
	}

	@Override
	public final Optional<T> getFirstSelection() {
		// Empty when nothing is selected.
		return selection.stream().findFirst();
	}

	protected final void setViewerInput(List<T> items) {
		viewer.setInput(items);
	}

	/**
	 * Returns the full list from setItems, less removed items; the subset shown under a filter is
	 * not stored here.
	 */
	public final List<T> getFilteredItems() {
		return items;
	}

	/** Runs the given action without forwarding selection changes to the listeners. */
	public void runSilently(Runnable runnable) {
		try {
			notifying = false;
			runnable.run();
		} finally {
			// The finally block sets notifying back to true even when the action throws.
			notifying = true;
		}
	}
}
