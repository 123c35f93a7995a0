/*
 * Contract for tree elements: expandability, children, and optional tag-dependent labels and
 * tooltips.
 */
package elrebex.ui.tree;

import elrebex.model.tag.Tag;

import java.util.List;
import java.util.Optional;

public interface TreeNode {

	boolean isExpandable();

	List<? extends TreeNode> getChildren();

	Optional<String> getLabel(Tag tag, boolean displayGroupName);

	Optional<String> getTooltip(Tag tag);
}
