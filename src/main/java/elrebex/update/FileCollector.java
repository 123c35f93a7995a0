/*
 * Gathers readable regular files found under a list of input folders, optionally limited to a set
 * of extensions, into one list. An instance is made with of(), configured through chained setters,
 * then collect() walks each folder with a FileCollectVisitor that reads this instance's cancel
 * flag and appends the visitor's matches to foundFiles.
 */
package elrebex.update;

import elrebex.exception.ConfigurationException;

import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileCollector implements Cancelable {

    static final Logger LOG = LoggerFactory.getLogger(FileCollector.class);
    /**
     * Folders to search for files
     */
    private final List<Path> inputPaths = new ArrayList<>();
    /**
     * Files worker has found <b>and</b> that match the requested extensions (if any).
     */
    private final List<Path> foundFiles = new ArrayList<>();
    /**
     * Extensions of the files to find, if only a subset of files is needed.
     */
    private final Set<String> extensions = new HashSet<>();
    /**
     * Indicates whether files should be looked up only in the passed arguments itself ({@code false}), or also their
     * subdirectories ({@code true}).
     */
    private boolean recursive = true;

    /**
     * Set only by cancel() and never cleared; collect() checks it before each input path and the
     * visitor checks it after each file, so once it is true no further paths are walked.
     */
    private boolean cancelled = false;

    private FileCollector() {
        super();
    }

    public List<Path> getFoundFiles() {
        return foundFiles;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @SneakyThrows
    private void collectFrom(Path inputPath) {

        // Input paths that are not directories, including ones that do not exist, are skipped
        // without any message.
        if (!Files.isDirectory(inputPath)) {
            return;
        }
        try {
            FileCollectVisitor visitor = new FileCollectVisitor(this, extensions, this);
            // A depth of 1 visits only the folder's direct entries; no FOLLOW_LINKS option is
            // passed, so symbolic links are not followed.
            Files.walkFileTree(inputPath, EnumSet.noneOf(FileVisitOption.class), recursive ? Integer.MAX_VALUE : 1, visitor);
            foundFiles.addAll(visitor.getMatchedFiles());
        } catch (IOException e) {
            LOG.error(e.getMessage(), e);
            // Per-file failures are logged by the visitor and do not reach here; other I/O errors
            // from the walk are logged and rethrown wrapped.
            throw new ConfigurationException(e.getMessage(), e);
        }
    }

    public FileCollector collect() {
        return collect(null);
    }

    public FileCollector collect(BooleanSupplier isAborted) {
        for (Path inputPath : inputPaths) {
            if (isAborted != null && isAborted.getAsBoolean()) {
                cancel();
            }
            if (isCancelled()) {
                break;
            }
            collectFrom(inputPath);
        }
        return this;
    }

    public FileCollector addExtensions(String... extensions) {
        // Extensions are inserted as regex alternatives matched case-insensitively against the end
        // of the path, so "jpe?g" matches both .jpg and .JPEG; with none added, every file is
        // kept.
        this.extensions.addAll(Arrays.asList(extensions));
        return this;
    }

    public FileCollector addExtensions(Collection<String> extensions) {
        this.extensions.addAll(extensions);
        return this;
    }

    public FileCollector setRecursive(boolean recursive) {
        this.recursive = recursive;
        return this;
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    public static FileCollector of(Path... inputPaths) {
        FileCollector worker = new FileCollector();
        worker.inputPaths.addAll(Arrays.asList(inputPaths));
        return worker;
    }
}
