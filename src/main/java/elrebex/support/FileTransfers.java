/*
 * Moves, renames or copies media files together with their sidecar child items to the target paths
 * stored in their tags, and discovers those sidecars. linkSidecarFiles lists each item's directory
 * and attaches matching siblings as child items, which the transfer methods then carry along with
 * their parent. Each public transfer method pairs a PathTransfer (atomic move,
 * attribute-preserving copy or plain move) with a per-item FileAction and returns one ErrorEntry
 * per item, in input order. A transferred item is reloaded from its new path and marked, so a
 * child already transferred, e.g. one shared by several parents, is skipped afterwards.
 */
package elrebex.support;

import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import elrebex.exception.AppException;
import elrebex.messages.Messages;
import elrebex.model.ErrorEntry;
import elrebex.model.MediaItem;
import elrebex.model.MediaPath;
import elrebex.model.tag.ElreBexTag;
import elrebex.update.FileCollector;

public class FileTransfers {

  /**
   * PathMatcher syntax prefix that makes the rest of the string a java.util.regex pattern.
   */
  private static final String REGEX_PREFIX = "regex:";
  /**
   * A dot followed by one or more non-dot characters, that is exactly one further extension.
   */
  private static final String EXTENSION_PATTERN = "\\.[^\\.]+";
  private static final Logger LOG = LoggerFactory.getLogger(FileTransfers.class);

  private FileTransfers() {
  }

  /**
   * Groups items by directory and base name, so the siblings matching a base name are searched
   * once and items such as photo.jpg and photo.raw in one folder share one sidecar list.
   */
  private record GroupKey(Path directory, String baseName) {
  }

  private static void notifyNextFile(FileNameListener listener, MediaItem mediaItem) {
    if (listener != null)
      listener.nextFile(mediaItem.getStringTag(ElreBexTag.FILE_NAME).orElse(null));
  }

  private static void ensureDirectory(Path dir) throws IOException {
    if (!Files.exists(dir))
      Files.createDirectories(dir);
  }

  private static Optional<Path> getNewFilePath(MediaItem mediaItem) {
    return mediaItem.getTag(ElreBexTag.NEW_FILE_ABSOLUTE_PATH);
  }

  /**
   * Items are processed in list order; a failure for one item is recorded in its ErrorEntry and
   * does not stop the rest.
   */
  private static List<ErrorEntry> applyTransfers(List<MediaItem> mediaItems, FileNameListener listener, FileAction action, PathTransfer transfer) {
    return mediaItems.stream().map(mdi -> action.apply(transfer, mdi, listener)).toList();
  }

  public static List<ErrorEntry> moveFiles(List<MediaItem> mediaItems, FileNameListener listener) {
    // Atomic moves use renameWithChildren, which resolves children against the parent's DIRECTORY
    // tag and creates no directories.
    PathTransfer moveFunction = (o, n) -> Files.move(o, n, StandardCopyOption.ATOMIC_MOVE);
    return applyTransfers(mediaItems, listener, FileTransfers::renameWithChildren, moveFunction);
  }

  public static List<ErrorEntry> copyFiles(List<MediaItem> mediaItems, FileNameListener listener) {
    PathTransfer copyFunction = (o, n) -> Files.copy(o, n, StandardCopyOption.COPY_ATTRIBUTES);
    // Copies and non-atomic moves use moveWithChildren, which creates the target directory and
    // takes each child's own absolute target path.
    return applyTransfers(mediaItems, listener, FileTransfers::moveWithChildren, copyFunction);
  }

  public static List<ErrorEntry> moveFilesNonAtomic(List<MediaItem> mediaItems, FileNameListener listener) {
    return applyTransfers(mediaItems, listener, FileTransfers::moveWithChildren, (o, n) -> Files.move(o, n));
  }

  private static void transferFile(PathTransfer transfer, MediaItem mdi, Path newPath) throws IOException {
    // The item is reloaded and marked only after the transfer returns, so an exception leaves it
    // at its old path and unmarked.
    transfer.apply(mdi.getPath(), newPath);
    mdi.loadFile(newPath);
    mdi.setMarked(true);
  }

  private static ErrorEntry moveWithChildren(PathTransfer action, MediaItem mediaItem, FileNameListener listener) {
    String errorMsg = null;
    try {
      notifyNextFile(listener, mediaItem);
      // A missing target path becomes an error entry for this item instead of an exception for the
      // caller.
      final Path newFilePath = getNewFilePath(mediaItem).orElseThrow(() -> new AppException(Messages.getMessage("Application.exception.newFileNameNotSet")));
      // Missing parent directories are created first, so a transfer into a new folder can succeed.
      ensureDirectory(newFilePath.getParent());
      transferFile(action, mediaItem, newFilePath);
      // Children already marked were transferred before, e.g. as children of another item, and are
      // skipped; the first failing child ends the loop, leaving later children in place while
      // earlier ones stay transferred.
      for (MediaItem mdi: mediaItem.getChildItems()) {
        if (mdi.isMarked())
          continue;
        final Path newPath = mdi.<Path>getTag(ElreBexTag.NEW_FILE_ABSOLUTE_PATH).orElseThrow(() -> new AppException(Messages.getMessage("Application.exception.newAbsoluteFileNameNotSet")));
        transferFile(action, mdi, newPath);
      }
    }
    catch (NoSuchFileException e) {
      LOG.error(e.getMessage(), e);
      // Known file errors get localized messages with the exception text as argument; any other
      // exception contributes its own localized message.
      errorMsg = Messages.getMessage("Application.exception.fileNotFound", e.getLocalizedMessage());
    }
    catch (FileAlreadyExistsException e) {
      LOG.error(e.getMessage(), e);
      errorMsg = Messages.getMessage("Application.exception.fileAlreadyExists", e.getLocalizedMessage());
    }
    catch (Exception e) {
      LOG.error(e.getMessage(), e);
      errorMsg = e.getLocalizedMessage();
    }
    // errorMsg stays null when every step succeeded.
    return new ErrorEntry(mediaItem, errorMsg);
  }

  private static ErrorEntry renameWithChildren(PathTransfer action, MediaItem mediaItem, FileNameListener listener) {
    String errorMsg = null;
    try {
      notifyNextFile(listener, mediaItem);
      final Path newFilePath = getNewFilePath(mediaItem).orElseThrow(() -> new AppException(Messages.getMessage("Application.exception.newFileNameNotSet")));
      final Path oldPath = mediaItem.getPath();
      // An unchanged target path counts as success, and the children are then not renamed either.
      if (newFilePath.equals(oldPath))
        return new ErrorEntry(mediaItem);
      // Children's new names are resolved in the directory taken from the parent's DIRECTORY tag,
      // read before the parent is moved.
      Path parent = mediaItem.<Path>getTag(ElreBexTag.DIRECTORY).orElse(null);
      transferFile(action, mediaItem, newFilePath);
      for (MediaItem mdi: mediaItem.getChildItems()) {
        if (mdi.isMarked())
          continue;
        Optional<Path> newPath = mdi.getStringTag(ElreBexTag.NEW_FILE_NAME).map(parent::resolve);
        // A child without a NEW_FILE_NAME tag stays where it is.
        if (newPath.isPresent()) {
          transferFile(action, mdi, newPath.get());
        }
      }
    }
    catch (NoSuchFileException e) {
      LOG.error(e.getMessage(), e);
      errorMsg = Messages.getMessage("Application.exception.fileNotFound", e.getLocalizedMessage());
    }
    catch (FileAlreadyExistsException e) {
      LOG.error(e.getMessage(), e);
      errorMsg = Messages.getMessage("Application.exception.fileAlreadyExists", e.getLocalizedMessage());
    }
    catch (Exception e) {
      LOG.error(e.getMessage(), e);
      errorMsg = e.getLocalizedMessage();
    }
    return new ErrorEntry(mediaItem, errorMsg);
  }

  private static List<Path> listDirectory(Map<Path, List<Path>> siblingsCache, Path dir) {
    // Each directory is listed once per call; a failed listing maps to null, which leaves no cache
    // entry, so the directory is retried for the next item, and gives this item no siblings.
    return Objects.requireNonNullElse(siblingsCache.computeIfAbsent(dir, d -> {
      try {
        LOG.debug("dir {}", dir);
        return FileCollector.of(dir).setRecursive(false).collect().getFoundFiles();
      }
      catch (Exception e) {
        LOG.error(e.getMessage(), e);
        return null;
      }
    }), List.of());
  }

  public static void linkSidecarFiles(List<MediaItem> mediaItems) {
    // Both caches live for this call only: one holds the directory listing per parent directory,
    // the other the sidecar list per directory and base name.
    Map<Path, List<Path>> siblingsCache = new HashMap<>();
    Map<GroupKey, List<MediaItem>> fileGroupCache = new HashMap<>();
    for (MediaItem mediaItem: mediaItems) {
      final Path path = mediaItem.getPath();
      final FileSystem fs = path.getFileSystem();
      final Path parent = path.getParent();
      final List<Path> siblings = listDirectory(siblingsCache, parent);
      // Splits the file name into base name and extension; if splitName returns empty,
      // NoSuchElementException aborts the whole linking.
      final FileNameInfo fni = PathUtils.splitName(path.getFileName().toString(), true).orElseThrow();
      // The first item of a group builds the list and creates the children under itself, and later
      // items of the group add the same child objects. Candidates are siblings other than the item
      // whose name is the base name plus one extension, e.g. photo.xmp for photo.jpg, and only
      // those without format info are kept.
      final List<MediaItem> sidecars = fileGroupCache.computeIfAbsent(new GroupKey(parent, fni.getBaseName()),
          key -> {
            PathMatcher files = fs.getPathMatcher(newRegexBuilder().append(baseNamePattern(fni)).toString());
            return siblings.parallelStream().filter(Predicate.not(path::equals)).filter(p -> files.matches(p.getFileName())).map(p -> MediaItem.createChild(p, mediaItem))
                .filter(Predicate.not(MediaItem::hasFormatInfo)).toList();
          });
      // Also attaches siblings matching sidecarPattern, e.g. photo.jpg.xmp, photo_2.jpg.xmp or
      // photo.jpg.txt for photo.jpg; this list is computed for each item and not cached.
      PathMatcher children = fs.getPathMatcher(newRegexBuilder().append(sidecarPattern(fni)).toString());
      List<MediaItem> siblingFiles = siblings.parallelStream().filter(p -> children.matches(p.getFileName())).map(p -> MediaItem.createChild(p, mediaItem))
          .filter(Predicate.not(MediaItem::hasFormatInfo)).toList();
      final List<MediaItem> mediaItemChildren = mediaItem.getChildItems();
      // Both lists are appended to the item's existing child list.
      mediaItemChildren.addAll(sidecars);
      mediaItemChildren.addAll(siblingFiles);
    }
  }

  private static StringBuffer newRegexBuilder() {
    return new StringBuffer(REGEX_PREFIX);
  }

  private static StringBuilder baseNamePattern(FileNameInfo fni) {
    return new StringBuilder().append(Pattern.quote(fni.getBaseName())).append(EXTENSION_PATTERN);
  }

  /**
   * Matches xmp sidecars of the base name (with optional numeric suffix) and extension, or any extension appended to the file name;
   * a name without extension has only the latter.
   */
  private static StringBuilder sidecarPattern(FileNameInfo fni) {
    String base = fni.getBaseName();
    String extension = fni.getExtension();
    if (base == null || extension == null)
      return new StringBuilder().append(Pattern.quote(fni.getFileName())).append(EXTENSION_PATTERN);
    // Alternation binds loosest, so the pattern matches either base, optional underscore and
    // digits, the quoted extension and .xmp, or the full file name plus one extension; PathMatcher
    // regex matching needs the whole name to match one alternative.
    return new StringBuilder().append(
        Pattern.quote(base)).append("(_\\d+)?\\.").append(Pattern.quote(extension)).append("\\.xmp")
        .append("|").append(Pattern.quote(fni.getFileName()))
        .append(EXTENSION_PATTERN);
  }

  public static Optional<Pattern> buildFilePattern(MediaPath file) {
    if (file == null)
      return Optional.empty();
    String fileExt = file.getExtension();
    // Files without an extension get no pattern at all.
    if (fileExt == null)
      return Optional.empty();
    // Uses the same sidecar pattern as the linking, built from the file's own name parts.
    StringBuilder pattern = sidecarPattern(new FileNameInfo(file.getFileName(), file.getNameWithoutExtension(), fileExt));
    // The pattern has no regex: prefix because it is compiled directly instead of being used
    // through a PathMatcher.
    return Optional.of(Pattern.compile(pattern.toString()));
  }
}
