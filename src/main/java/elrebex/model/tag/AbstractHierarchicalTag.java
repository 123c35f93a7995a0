/*
 * Mutable base for tag tree nodes: it stores the name, parent link and the visible, expanded and
 * selectable flags behind the HierarchicalTag getters, and adds plain setters.
 */
package elrebex.model.tag;

public abstract class AbstractHierarchicalTag<T extends HierarchicalTag<T>> implements HierarchicalTag<T>{
	private String  name;
	/**
	 * Stays null until setParent is called; the three flags likewise start false.
	 */
	private T   parent;
	private boolean visible;
	private boolean expanded;
	private boolean selectable;
	
	@Override
	public boolean isVisible() {
		return visible;
	}
	
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	@Override
	public boolean isExpanded() {
		return expanded;
	}
	
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
	
	@Override
	public boolean isSelectable() {
		return selectable;
	}
	
	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}
	
	
	@Override
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	@Override
	public T getParent() {
		return parent;
	}
	
	public void setParent(T parent) {
		this.parent = parent;
	}

}
