/*
 * Tree-backed composite for TreeNode items. It uses TreeContentAdapter as the content provider, so
 * nodes and child counts come from the nodes themselves. It maps item count, removal, column
 * clearing and control access onto the Tree widget.
 */
package elrebex.ui.editor.core;

import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

import elrebex.ui.tree.TreeNode;

public class TreeFilterComposite<T extends TreeNode>
		extends FilterableComposite<T, TreeViewer, Tree, TreeFilterComposite<T>> {

	TreeFilterComposite(ViewerBuilder<T, TreeViewer, Tree, TreeFilterComposite<T>> builder) {
		super(builder);
	}

	/**
	 * Starts the option chain at CompositeOptions, so composite settings can come first.
	 */
	public static <T extends TreeNode> CompositeOptions<T, TreeFilterComposite<T>> newTreeBuilder(Composite parent) {
		return new TreeBuilder<>(parent);
	}

	@Override
	protected TreeViewer createViewer() {
		ViewerBuilder<T, TreeViewer, Tree, TreeFilterComposite<T>> builder = getBuilder();
		final TreeViewer viewer = new TreeViewer(this, builder.getViewerStyle());
		// The adapter gets the viewer so it can push replace and child-count calls back to it.
		viewer.setContentProvider(new TreeContentAdapter(this, viewer));
		if (virtual) {
			// Hash lookup must be set before any input, and createViewer runs before setItems is
			// possible.
			viewer.setUseHashlookup(true);
		}
		final Tree tree = viewer.getTree();
		tree.setLinesVisible(builder.isLinesVisible());
		tree.setHeaderVisible(builder.isHeaderVisible());
		// Fills and grabs both directions, so the tree takes the space the filter field and label
		// leave.
		tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		return viewer;
	}

	public Tree getTree() {
		return getTypedViewer().getTree();
	}

	@Override
	protected int getItemCount() {
		// Counts only top-level items, so an unfiltered count label shows the number of roots, not
		// all nodes.
		return getTree().getItemCount();
	}

	/** Removes all columns from the tree. */
	@Override
	public void clearColumns() {
		Tree tree = getTree();
		int columnCount = tree.getColumnCount();
		for (int i = 0; i < columnCount; i++) {
			// Disposes index 0 once per column counted beforehand, because each disposal shifts
			// the remaining columns down.
			tree.getColumn(0).dispose();
		}
	}

	@Override
	protected void setItemCount(int count) {
		// Sets the root item count on the Tree widget itself rather than through the TreeViewer.
		getTree().setItemCount(count);
	}

	@Override
	protected void removeFromViewer(List items) {
		getTypedViewer().remove(items.toArray());
	}

	@Override
	public Tree getControl() {
		return getTree();
	}

}
