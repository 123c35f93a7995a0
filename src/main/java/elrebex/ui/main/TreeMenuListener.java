/*
 * Context-menu support for the file tree. It records whether a menu request came from the column
 * header and tracks the viewer selection, then passes both, with the menu manager, to the
 * populator when the menu is about to show. The constructor registers only the menu-detect
 * listener; the caller must attach this object as menu listener and selection listener.
 */
package elrebex.ui.main;

import elrebex.functional.TriConsumer;
import elrebex.image.SwtSupport;
import elrebex.model.MediaItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Tree;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class TreeMenuListener implements IMenuListener, ISelectionChangedListener, MenuDetectListener
{
    private static final Logger LOG = LoggerFactory.getLogger(TreeMenuListener.class);

    private final Tree tree;
    
    private IStructuredSelection selection;
    
    private boolean inHeader;
    
    private TriConsumer<IMenuManager, List<MediaItem>, Boolean> menuPopulator;
    
    TreeMenuListener(Tree tree, TriConsumer<IMenuManager, List<MediaItem>, Boolean> menuPopulator)
    {
        this.tree = Objects.requireNonNull(tree, "Tree must be non null");
        this.menuPopulator = Objects.requireNonNull(menuPopulator, "Consumer must be non null");
        tree.addMenuDetectListener(this);
    }

    @Override
    public void menuDetected(MenuDetectEvent event)
    {
        // Event coordinates are in display space and are converted to tree coordinates first. With
        // a client area at y 0 and a header 25 high, a request at y 10 counts as header and one at
        // y 30 does not.
        Point pt = tree.toControl(event.x, event.y);
        Rectangle area = tree.getClientArea();
        inHeader = area.y <= pt.y && pt.y < (area.y + tree.getHeaderHeight());
    }

    @Override
    public void menuAboutToShow(IMenuManager manager)
    {
        try {
            // A null or empty selection passes a fresh empty list.
            menuPopulator.accept(manager, selection == null || selection.isEmpty() ? new ArrayList<>() : selection.toList(), inHeader);
        }
        catch (Exception e) {
            // Errors are logged and shown to the user instead of leaving the menu callback.
            LOG.error(e.getMessage(), e);
            SwtSupport.showError(e);
        }
    }

    @Override
    public void selectionChanged(SelectionChangedEvent event)
    {
        selection = event.getStructuredSelection();
    }
}
