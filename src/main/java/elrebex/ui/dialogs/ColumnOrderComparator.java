/*
 * Orders viewer elements by their position in a list the caller keeps and may change later;
 * elements missing from it get index -1 and sort first.
 */
package elrebex.ui.dialogs;

import elrebex.model.tag.Tag;

import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

final class ColumnOrderComparator extends ViewerComparator
{
	private final List<Tag> columns;

	public ColumnOrderComparator(List<Tag> columns)
	{
		this.columns = columns;
	}

	public int compare(Viewer viewer,
	                   Object e1,
	                   Object e2)
	{
		return Integer.compare(columns.indexOf(e1), columns.indexOf(e2));
	}
}
