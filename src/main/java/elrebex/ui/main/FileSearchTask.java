/*
 * Progress-monitored job that turns input paths into new media items. Directories are walked with
 * FileCollector for every known file-type extension, recursively if requested, while other paths
 * are taken as they are. Items already in the existing list are dropped, and sidecar files are
 * linked when asked. The result is read through getFoundFiles after run returns.
 */
package elrebex.ui.main;

import elrebex.exception.AppException;
import elrebex.exception.ConfigurationException;
import elrebex.support.FileTransfers;
import elrebex.model.MediaItem;
import elrebex.model.enums.FileType;
import elrebex.ui.i18n.GuiMessages;
import elrebex.update.FileCollector;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

final class FileSearchTask implements IRunnableWithProgress
{
    private final List<Path> inputPaths;
    private final boolean recursive;
    private List<MediaItem> foundFiles;
    private boolean processSidecars;
    private List<MediaItem> existingFiles;

    FileSearchTask(List<MediaItem> existingFiles, List<Path> inputPaths, boolean recursive, boolean processSidecars)
    {
        this.existingFiles = existingFiles;
        this.inputPaths = inputPaths;
        this.recursive = recursive;
        this.processSidecars = processSidecars;
    }

    @Override
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
    {
        monitor.beginTask(GuiMessages.format("Elrebex.splash.searchingFiles"), IProgressMonitor.UNKNOWN);
        try {
            // partitioningBy always fills both the true and the false keys, so the two get calls
            // below never return null even when every path is of one kind; a path that does not
            // exist goes to the false group.
            Map<Boolean, List<Path>> pathMap = inputPaths.stream()
                    .collect(Collectors.partitioningBy(Files::isDirectory));

            // A configuration error of the walk is rethrown as an AppException; it is wrapped
            // below.
            Function<Path, List<Path>> fileSearcher = p -> {
                try {
                    return FileCollector.of(p)
                            .addExtensions(FileType.getAllExtensions())
                            .setRecursive(recursive)
                            .collect(monitor::isCanceled)
                            .getFoundFiles();
                }
                catch (ConfigurationException e) {
                    throw new AppException(e);
                }
            };
            
            foundFiles = Stream.concat(
                    pathMap.get(Boolean.TRUE)
                            .stream()
                            .filter(p -> !monitor.isCanceled())
                            .map(fileSearcher)
                            .flatMap(List::stream),
                    pathMap.get(Boolean.FALSE).stream())
                    .map(MediaItem::create)
                    .filter(((Predicate<MediaItem>)existingFiles::contains).negate())
                    .toList();
            if (processSidecars) {
                FileTransfers.linkSidecarFiles(foundFiles);
            }
            // This is checked after foundFiles is assigned, so a cancelled search still leaves its
            // partial list readable.
            if (monitor.isCanceled()) throw new InterruptedException();
        }
        catch (InterruptedException e) {
            throw e;
        }
        catch (Exception e) {
            throw new InvocationTargetException(e);
        }
        finally {
            monitor.done();
        }
    }

    /**
     * Returns null until run has reached the assignment.
     */
    public List<MediaItem> getFoundFiles()
    {
        return foundFiles;
    }
}
