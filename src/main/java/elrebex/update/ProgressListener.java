package elrebex.update;

import elrebex.model.MediaItem;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Listener interface for reporting progress during media item processing.
 * <p>
 * This interface extends {@link Cancelable} to allow processing to be cancelled.
 * Implementations can update a progress bar or other UI element.
 * </p>
 */
public interface ProgressListener extends Cancelable {
    
    /**
     * Default implementation of the {@code cancel} method.
     * Does nothing by default.
     */
    @Override
    default void cancel() {
        /* do nothing by default */
    }
    
    /**
     * Reports progress on a specific media item.
     * This method is called once for each processed item,
     * after it has been processed.
     * 
     * @param mediaItem the processed media item
     */
    void reportProgress(MediaItem mediaItem);
    
    /**
     * Creates a {@code ProgressListener} instance adapted for Eclipse's {@link IProgressMonitor}.
     * <p>
     * This method allows using a {@code ProgressListener} during operations
     * that require a progress monitor (e.g., in a {@code Job}).
     * </p>
     * 
     * @param monitor the progress monitor to wrap
     * @return a {@code ProgressListener} that delegates to the given monitor
     */
    static ProgressListener fromMonitor(IProgressMonitor monitor) {
        // The adapter keeps the no-op cancel, so cancelling through this listener leaves the
        // monitor untouched; cancellation only flows from the monitor into the listener.
        return new ProgressListener() {
            
            @Override
            public boolean isCancelled() {
                return monitor.isCanceled();
            }
            
            @Override
            public void reportProgress(MediaItem mediaItem) {
                // Each processed item advances the monitor by exactly one unit, so a task begun
                // with the item count as its total reaches completion after the last item.
                monitor.worked(1);
            }
        };
    }
}
