/*
 * Read-only tree node view; T is the implementing node type itself.
 */
package elrebex.model.tag;

public interface HierarchicalTag<T extends HierarchicalTag<T>> {

	boolean isSelectable();

	boolean isExpanded();

	boolean isVisible();

	T getParent();

	String getName();
	
}
