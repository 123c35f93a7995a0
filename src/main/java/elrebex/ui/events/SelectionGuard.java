package elrebex.ui.events;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Guard class that sets a flag to send an event or not.
 */
public class SelectionGuard implements ISelectionChangedListener {

    /**
     * Package-private and not volatile, so suppression is only reliable when events and
     * runSuppressed share a thread.
     */
    boolean suppressed;
    private ISelectionChangedListener delegate;

    private SelectionGuard(final ISelectionChangedListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void selectionChanged(final SelectionChangedEvent event) {
        if (!suppressed) {
            delegate.selectionChanged(event);
        }
    }

    /**
     * Runs the given action while <code>selectionChanged</code> events are suppressed.
     */
    public void runSuppressed(final Runnable runnable) {
        // The flag is cleared in finally so a throwing runnable cannot leave events muted for
        // good; nested calls also clear it on the inner exit.
        try {
            suppressed = true;
            // A null runnable just sets and clears the flag.
            if (runnable != null) {
                runnable.run();
            }
        } finally {
            suppressed = false;
        }
    }

    /**
     * Wraps the given delegate in a <code>SelectionGuard</code>
     *
     * @param delegate the delegate to wrap.
     * @return the guarded listener.
     */
    public static SelectionGuard wrap(final ISelectionChangedListener delegate) {
        return new SelectionGuard(delegate);
    }
}
