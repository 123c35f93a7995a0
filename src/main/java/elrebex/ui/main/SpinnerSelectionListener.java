/*
 * Selection handler for a spinner: it applies the spinner's value to the main window's current
 * profile through the given action, then refreshes the window.
 */
package elrebex.ui.main;

import elrebex.model.Profile;

import java.util.function.Consumer;
import java.util.function.ObjIntConsumer;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Spinner;

final class SpinnerSelectionListener implements Consumer<SelectionEvent>
{
    private ObjIntConsumer<Profile> action;
    private MainWindow owner;

    public SpinnerSelectionListener(MainWindow owner, ObjIntConsumer<Profile> action)
    {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public void accept(SelectionEvent t)
    {
        onSelected(t);
    }

    public void onSelected(SelectionEvent event)
    {
        Spinner spinner = (Spinner)event.widget;
        owner.getCurrentProfile().ifPresent(profile -> action.accept(profile, spinner.getSelection()));
        // The refresh runs even when no profile is current and the action was skipped.
        owner.refresh();
    }
}
