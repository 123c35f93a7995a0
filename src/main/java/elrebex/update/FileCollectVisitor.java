package elrebex.update;

import elrebex.profile2.AppConstants;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Visitor that collects files while walking the directory tree.
 */
final class FileCollectVisitor extends SimpleFileVisitor<Path> {

    /**
     * Files visitor has found so far, <b>and</b> that match the requested file extensions (if any).
     */
    private final List<Path> matchedFiles = new ArrayList<>();
    private FileCollector collector;
    /**
     * Stays null when no extension set is given or when the set is empty; a null pattern lets
     * every readable regular file through.
     */
    private Pattern pattern;

    /**
     * Indicates whether the file traversal should continue.
     * If the collector has been requested to cancel, we return TERMINATE to stop walking.
     */
    private FileVisitResult shouldTerminate() {
        // Checked after every visited file, so a cancel request takes effect at the next file
        // reached, not in the middle of one.
        return collector.isCancelled() ? FileVisitResult.TERMINATE : FileVisitResult.CONTINUE;
    }

    /**
     * Create a file visitor with the given file extensions.
     *
     * @param fileExtensions extensions of the files to collect, or {@code null} to collect every file
     * @param collector the collector whose cancellation stops the walk
     */
    @SuppressWarnings("unchecked")
    public FileCollectVisitor(FileCollector worker, Set<String> fileExtensions, FileCollector collector) {
        this.collector = collector;
        if (fileExtensions != null) {
            // The pattern must match the whole path: anything, a separator, then a last segment
            // with no separator ending in a dot plus one extension. With jpg and png the group is
            // "(?:jpg)|(?:png)", so "/a/b.JPG" matches but "/a/b.jpg.bak" does not. Extensions are
            // inserted as regex text, without a leading dot.
            String regexPrefix = "^.*" + AppConstants.FILE_SEPARATOR_ESCAPED + "[^" + AppConstants.FILE_SEPARATOR_ESCAPED + "]*\\.(?:";
            String regexSuffix = ")$";

            // An empty extension set joins to "", which yields no pattern rather than one matching
            // only names that end in a dot.
            Function<String, Pattern> compileIfNotEmpty = exts -> Optional.ofNullable(exts).filter(Predicate.not(String::isEmpty))
                  .map(e -> Pattern.compile(regexPrefix + e + regexSuffix, Pattern.CASE_INSENSITIVE))
                                                                         .orElse(null);
            pattern = fileExtensions.stream().map(e -> new StringBuilder("(?:").append(e).append(")"))
                                    .collect(Collectors.collectingAndThen(Collectors.joining("|"),
                                                                          compileIfNotEmpty));
        }
    }

    /**
     * Check whether the given {@code file} file should be included in the {@code matchedFiles}
     * list or not.
     *
     * @param file the file to check
     * @param attrs the file attributes
     * @return the file visit result
     */
    public FileVisitResult checkFile(Path file, BasicFileAttributes attrs) {
        // Check that the file extension matches the images that need to be collected
        if (attrs.isRegularFile() && Files.isReadable(file)) {
            if (pattern == null || pattern.matcher(file.toString()).matches()) {
                matchedFiles.add(file);
            }
        }
        // Returned whether or not the file matched, so cancellation is observed on every file.
        return shouldTerminate();
    }

    /**
     * Check whether the visited {@code file} has failed.
     *
     * @param file the file to be check
     * @param exc the security or I/O error thrown by {@code walkFileTree}
     * @return the file visit result
     */
    public FileVisitResult onFailure(Path file, IOException exc) {
        // log the failure and keep walking unless cancelled
        FileCollector.LOG.warn(exc.getMessage(), exc);
        // Unreadable entries are logged and skipped; the walk goes on unless cancelled.
        return shouldTerminate();
    }

    /**
     * The found files, as modifiable list of {@link Path} instances.
     */
    public List<Path> getMatchedFiles() {
        // This is the live list, not a copy; changes by the caller show up here.
        return matchedFiles;
    }

    /// {@inheritDoc}
    @Override
    public FileVisitResult visitFileFailed(Path file, IOException exc) {
        return onFailure(file, exc);
    }

    /**
     * {@inheritDoc}
     *
     * If the file matches the pattern, the file path is added to the {@link #matchedFiles} list.
     */
    @Override
    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
        return checkFile(file, attrs);
    }

}
