/*
 * Viewer filter that keeps elements the matcher accepts for the stored text, and reports the total
 * and kept counts after each filter pass.
 */
package elrebex.ui.editor.core;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

import elrebex.functional.PairPredicate;

class TextViewerFilter<T> extends ViewerFilter {
	private String text;
	private PairPredicate<String, T> matcher;
	private FilterCountListener callback;

	public TextViewerFilter(String text, PairPredicate<String, T> matcher, FilterCountListener callback) {
		this.text = text;
		this.matcher = matcher;
		this.callback = callback;
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// The element is cast to T without a check; the viewer's input must hold only T values.
		return matcher.apply(text, (T) element);
	}

	@Override
	public Object[] filter(Viewer viewer, Object parent, Object[] elements) {
		Object[] filtered = super.filter(viewer, parent, elements);
		// For example, 10 elements with 3 kept gives accept(10, 3), which the composite shows as
		// "3 / 10".
		callback.accept(elements.length, filtered.length);
		return filtered;
	}
}
