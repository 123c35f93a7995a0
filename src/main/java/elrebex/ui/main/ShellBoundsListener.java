/*
 * Listens to the main shell and, when the remember-position setting is on, copies the shell's size
 * and location into the application properties as they change. Settings come from the supplier on
 * each event, so the current settings object is the one updated.
 */
package elrebex.ui.main;

import elrebex.profile2.ColumnSettings;
import elrebex.model.ApplicationProperties;

import java.util.function.Supplier;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

final class ShellBoundsListener implements ControlListener
{
    private Supplier<ColumnSettings> settingsSupplier;

    public ShellBoundsListener(Supplier<ColumnSettings> settingsSupplier)
    {
        this.settingsSupplier = settingsSupplier;
    }

    @Override
    public void controlResized(ControlEvent e)
    {
        ApplicationProperties properties = settingsSupplier.get().getSettings();
        if (!properties.isRememberPosition()) return;
        // The event source must be a Shell or the cast fails.
        Point size = ((Shell) e.widget).getSize();
        properties.setWidth(size.x);
        properties.setHeight(size.y);
    }

    @Override
    public void controlMoved(ControlEvent e)
    {
        ApplicationProperties properties = settingsSupplier.get().getSettings();
        if (!properties.isRememberPosition()) return;
        Point location = ((Shell) e.widget).getLocation();
        properties.setLeft(location.x);
        properties.setTop(location.y);
    }
}
