/*
 * Turns the file names of an SWT drop into paths and keeps only folders and files whose extension
 * maps to a known FileType. The result goes to onPathsDropped, and fromConsumer adapts a
 * BiConsumer to that hook.
 */
package elrebex.ui.events;

import elrebex.model.enums.FileType;
import elrebex.support.FileNameInfo;
import elrebex.support.PathUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;

import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This DropHandler class handles drop events of files and folders.
 */
public abstract class DropHandler extends DropTargetAdapter {

    private static final Logger log = LoggerFactory.getLogger(DropHandler.class);

    /**
     * Invoked when a drop event happened.
     *
     * <p>Dropped paths that are neither folders nor files of a known type are filtered out.</p>
     */
    @Override
    public void drop(final DropTargetEvent event) {
        log.debug("Received drop event");
        // The cast requires the drop data to be a String array of paths.
        String[] str = (String[]) event.data;
        dispatchPaths(str);
    }

    protected void dispatchPaths(String[] str) {
        // The filter runs in parallel, but toList still keeps the dropped order.
        List<Path> list = Arrays.stream(str).parallel().map(Paths::get)
            .filter(path -> Files.isDirectory(path) || PathUtils.parseFileName(path, false)
                .map(FileNameInfo::getExtension).flatMap(FileType::findByExtension).isPresent())
            .toList();
        // The parent comes from whichever kept path findAny picks; it is null when nothing passes
        // the filter or that path has no parent.
        onPathsDropped(list, list.stream().findAny().map(Path::getParent).orElse(null));
    }

    protected abstract void onPathsDropped(List<Path> paths, Path parent);

    public static DropHandler fromConsumer(BiConsumer<List<Path>, Path> consumer) {
        return new DropHandler() {

            @Override
            protected void onPathsDropped(List<Path> paths, Path parent) {
                consumer.accept(paths, parent);
            }
        };
    }
}
