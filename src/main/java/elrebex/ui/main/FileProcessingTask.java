/*
 * Progress-monitored job that runs metadata processing over a fixed list of media items and hands
 * the result to a callback, then waits for the callback's future before finishing. The monitor's
 * total work is the item count, and progress is reported through a listener adapted from the
 * monitor.
 */
package elrebex.ui.main;

import elrebex.model.MediaItem;
import elrebex.ui.i18n.GuiMessages;
import elrebex.update.MetadataProcessor;
import elrebex.update.ProgressListener;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

final class FileProcessingTask implements IRunnableWithProgress
{

    private final List<MediaItem> files;
    private Function<List<MediaItem>, CompletableFuture<Void>> resultHandler;

    FileProcessingTask(List<MediaItem> files, Function<List<MediaItem>, CompletableFuture<Void>> resultHandler)
    {
        this.files = Objects.requireNonNull(files, "File list must be non null");
        this.resultHandler = Objects.requireNonNull(resultHandler, "Result function must be non null");
    }

    @Override
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
    {
        try {
            monitor.beginTask(GuiMessages.format("Elrebex.splash.processingFiles"), files.size());
            ProgressListener progressReporter = ProgressListener.fromMonitor(monitor);
            List<MediaItem> targetList = MetadataProcessor.processAll(files, progressReporter);
            // get() blocks until the handler's future completes; a failure inside it surfaces as
            // an exception and is wrapped below.
            resultHandler.apply(targetList).get();
            // Cancellation is checked only after the result has been handed over, so a cancelled
            // run may still have delivered its processed items.
            if (monitor.isCanceled()) {
                throw new InterruptedException("Operation cancelled by user request");
            }
        }
        catch (InterruptedException e) {
            // Rethrown unchanged so the runner sees a cancellation, not a failure.
            throw e;
        }
        catch (Exception e) {
            throw new InvocationTargetException(e);
        }
        finally {
            monitor.done();
        }
    }
}
