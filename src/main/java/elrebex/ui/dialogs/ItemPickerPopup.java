/*
 * Shows a borderless, filterable list of readable tags at a given screen position and returns the
 * placeholder of the tag the user double-clicks, or null if the list is dismissed. pick() lays a
 * faint overlay shell over the parent so that a click outside the list closes everything, then
 * runs a nested event loop until the picker shell is gone. Without a setPosition call before
 * pick() the list opens at 0, 0. The tag list is computed once in the constructor and reused by
 * every pick.
 */
package elrebex.ui.dialogs;

import static elrebex.image.SwtSupport.scaleInt;

import elrebex.model.tag.Tag;
import elrebex.model.tag.TagGroup;
import elrebex.ui.editor.core.TableFilterComposite;

import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ItemPickerPopup
{
	private final Shell parentShell;
	private final Display display;
	private final List<Tag> items;
	/**
	 * Reset at each pick and set only by a double-click, so null means no choice was made.
	 */
	private String selectedKey;

	private int overlayX;
	private int overlayY;
	private Shell pickerShell;

	/*
	 * For modality we cover the parent shell with another one and move it just in
	 * front of it all. The makes the parent unusable and the popup is 'reachable'.
	 */
	private Shell overlay;

	public ItemPickerPopup(Shell parentShell, boolean showNonPersistable)
	{
		this.parentShell = parentShell;
		this.display = parentShell.getDisplay();
		this.items = TagGroup.visibleTags()
				.filter(Tag::isReadable)
				.filter(it -> it.isPersistable()
						|| (showNonPersistable && !it.isPersistable()))
				.sorted(Comparator.comparing(Tag::getLocalizedName))
				.toList();
	}

	public void setPosition(final int left,
	                        final int top)
	{
		this.overlayX = left;
		this.overlayY = top;
	}

	public String pick()
	{
		// forget the result of an earlier pick
		selectedKey = null;
		pickerShell = new Shell(parentShell, SWT.NO_TRIM);
		pickerShell.setSize(scaleInt(400), scaleInt(250));
		pickerShell.setLayout(new GridLayout());

		TableFilterComposite<Tag> filterComposite = TableFilterComposite.<Tag>newTableBuilder(pickerShell)
				.setLayoutCustomizer(it -> it.margins(0, 0))
				.setViewerStyle(SWT.SINGLE | SWT.FULL_SELECTION)
				.setMatcher((a, b) -> b.getLocalizedName()
						.toLowerCase()
						.contains(a))
				.build();
		filterComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true)
				.create());
		TableViewer viewer = filterComposite.getTypedViewer();
		viewer.addDoubleClickListener(event ->
		{
			IStructuredSelection selection = (IStructuredSelection)event.getSelection();
			if (!selection.isEmpty())
			{
				// Stores the tag's placeholder string, not its display name, before closing.
				this.selectedKey = ((Tag)selection.getFirstElement()).getPercentPlaceholder();
				close();
			}
		});
		filterComposite.getControl().setFocus();

		TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
		column.setLabelProvider(ColumnLabelProvider.createTextProvider(it -> ((Tag)it).getLocalizedName()));
		column.getColumn().setWidth(scaleInt(265));
		filterComposite.setItemsAndFilter(items);

		overlay = new Shell(parentShell, SWT.NO_TRIM);
		overlay.setBounds(parentShell.getBounds());
		overlay.moveAbove(display.getActiveShell());
		// An alpha of 13 out of 255 leaves the overlay almost transparent while it still takes the
		// clicks meant for the parent.
		overlay.setAlpha(13);
		overlay.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		// A click anywhere outside the list lands on the overlay and closes the popup with no
		// choice.
		overlay.addMouseListener(MouseListener.mouseDownAdapter(it -> close()));
		overlay.open();
		pickerShell.setLocation(overlayX, overlayY);
		pickerShell.open();
		while (!pickerShell.isDisposed())
		{
			if (!display.readAndDispatch())
			{
				display.sleep();
			}
		}
		// The picker can also close by itself, e.g. on Escape, and the overlay must not outlive it.
		if (!overlay.isDisposed())
		{
			overlay.close();
		}
		return selectedKey;
	}

	public void close()
	{
		overlay.close();
		if (!pickerShell.isDisposed())
		{
			pickerShell.close();
		}
	}
}
