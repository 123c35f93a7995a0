/*
 * Builder for tree composites of TreeNode items: it holds the ViewerBuilder options, and build()
 * creates a TreeFilterComposite that reads them while it is constructed.
 */
package elrebex.ui.editor.core;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

import elrebex.ui.tree.TreeNode;

class TreeBuilder<T extends TreeNode> extends ViewerBuilder<T, TreeViewer, Tree, TreeFilterComposite<T>> {

	public TreeBuilder(Composite parent) {
		super(parent);
	}

	public TreeFilterComposite<T> createTreeFilter() {
		return new TreeFilterComposite<>(this);
	}

	@Override
	public TreeFilterComposite<T> build() {
		return createTreeFilter();
	}

}
