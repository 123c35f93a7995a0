package elrebex.ui.editor.core;

import java.util.List;
import java.util.Optional;

public interface FilterableItems<T, V, W> {

	boolean isFiltering();

	/**
	 * Replaces the items and clears any filter text.
	 */
	default void setItemsAndFilter(List<T> items) {
		setItems(items, true);
	}

	/**
	 * Updates the viewer with the new items.
	 *
	 * @param removeFilter
	 *            {@code true} if the given item list is newly set. The filter
	 *            configuration is cleared.
	 *
	 */
	void setItems(List<T> items, boolean removeFilter);

	/**
	 * Removes the given items from the viewer.
	 * 
	 * @param items the items that should be removed
	 */
	void removeItems(List<T> items);

	List<T> getSelectedItems();

	/** Returns the first item in the current selection. */
	Optional<T> getFirstSelection();

	/**
	 * Removes every column from the underlying control.
	 */
	void clearColumns();

	V getViewer();

	W getControl();
}
