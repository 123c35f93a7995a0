/*
 * Content provider for a TreeViewer, used in both plain and lazy mode. Top-level elements come
 * from the input list via ArrayContentProvider, and children come from TreeNode.getChildren. In
 * lazy mode, updateElement and updateChildCount push each requested node and its child count into
 * the viewer.
 */
package elrebex.ui.editor.core;

import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ILazyTreeContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;

import elrebex.ui.tree.TreeNode;

final class TreeContentAdapter implements ILazyTreeContentProvider, ITreeContentProvider {
	private TreeViewer viewer;

	public TreeContentAdapter(TreeFilterComposite<?> treeFilterComposite, TreeViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public boolean hasChildren(Object element) {
		// Uses isExpandable rather than the child list, so whether an expander shows depends on
		// the node's own answer.
		return ((TreeNode) element).isExpandable();
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		ITreeContentProvider.super.inputChanged(viewer, oldInput, newInput);
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// ArrayContentProvider accepts arrays and collections; here the input is the list given to
		// setViewerInput.
		return ArrayContentProvider.getInstance().getElements(inputElement);
	}

	@Override
	public Object getParent(Object element) {
		return null;
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		return ((TreeNode) parentElement).getChildren().toArray();
	}

	@Override
	public void updateElement(Object parent, int index) {
		// The parent is a TreeNode for nested rows or the input List for roots; for example, a
		// root at index 2 is list.get(2), set into the viewer and then given its child count.
		if (parent instanceof TreeNode treeNode) {
			TreeNode node = treeNode.getChildren().get(index);
			viewer.replace(parent, index, node);
			// -1 means the current count is unknown; updateChildCount ignores that argument
			// anyway.
			updateChildCount(node, -1);
		} else if (parent instanceof List list) {
			Object object = list.get(index);
			viewer.replace(parent, index, object);
			updateChildCount(object, -1);
		}
	}

	@Override
	public void updateChildCount(Object parent, int currentChildCount) {
		if (parent instanceof TreeNode treeNode) {
			// The child count comes from the node's current children; parents of other types are
			// left unchanged.
			viewer.setChildCount(parent, treeNode.getChildren().size());
		} else if (parent instanceof List list) {
			viewer.setChildCount(parent, list.size());
		}
	}
}
