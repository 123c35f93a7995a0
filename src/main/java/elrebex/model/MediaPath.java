/*
 * Describes one media file by its absolute path. It holds the directory, the file name, the split
 * into name and extension, and the file type found from the extension. When built against a
 * template, it also holds the part of the name that the template's pattern captures. All fields
 * are computed once at construction and never change, so the copy constructor shares them.
 * Equality and hashing use only the absolute path, and getValue maps file-related tags onto these
 * fields.
 */
package elrebex.model;

import elrebex.model.enums.FileType;
import elrebex.model.tag.ElreBexTag;
import elrebex.model.tag.Tag;
import elrebex.support.FileNameInfo;
import elrebex.support.FileTransfers;
import elrebex.support.PathUtils;

import java.nio.file.Path;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;

public class MediaPath {

  private final Path directory;
  private final Path absolutePath;
  private final String fileName;
  private final String matchedName;
  private final String nameWithoutExtension;
  private final String extension;
  private final FileType fileType;


  private MediaPath(Path absoluteMediaFile, MediaPath template) {
      // Only absolutePath is made absolute; directory and fileName are taken from the argument as
      // passed.
      this.absolutePath = Objects.requireNonNull(absoluteMediaFile, "File must be non null").toAbsolutePath();
      this.directory = absoluteMediaFile.getParent();
      this.fileName = absoluteMediaFile.getFileName().toString();
      boolean templateAvailable = template != null;
      // Whether a template is present is passed to splitName. When no split is found, name and
      // extension both stay null, and so does fileType.
      final Optional<FileNameInfo> nameInfo = PathUtils.splitName(this.fileName, templateAvailable);
      // Set to group 1 of a full match of the pattern built from the template. It is null without
      // a template, when no pattern can be built, or when the file name does not match.
      this.matchedName = templateAvailable ? FileTransfers.buildFilePattern(template).map(pattern -> pattern.matcher(this.fileName)).filter(Matcher::matches).map(matcher -> matcher.group(1)).orElse(null) : null;
      this.nameWithoutExtension = nameInfo.map(FileNameInfo::getNameWithoutExtension).orElse(null);
      this.extension = nameInfo.map(FileNameInfo::getExtension).orElse(null);
      this.fileType = FileType.findByExtension(extension).orElse(null);
  }

  public MediaPath(MediaPath mediaPath) {
    Objects.requireNonNull(mediaPath, "Source path must be non null");
    // Copies each field as is instead of recomputing it from the path and template.
    this.directory = mediaPath.directory;
    this.absolutePath = mediaPath.absolutePath;
    this.fileName = mediaPath.fileName;
    this.matchedName = mediaPath.matchedName;
    this.nameWithoutExtension = mediaPath.nameWithoutExtension;
    this.extension = mediaPath.extension;
    this.fileType = mediaPath.fileType;
  }

  public static MediaPath of(Path absoluteMediaFile) {
    return new MediaPath(absoluteMediaFile, null);
  }

  public static MediaPath of(Path absoluteMediaFile, MediaPath template) {
      return new MediaPath(absoluteMediaFile, template);
  }

  @Override
  public int hashCode() {
    return Objects.hash(absolutePath);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    MediaPath other = (MediaPath) obj;
    return Objects.equals(absolutePath, other.absolutePath);
  }

  public Path getDirectory() {
    return directory;
  }

  public Path getAbsolutePath() {
    return absolutePath;
  }

  public String getFileName() {
    return fileName;
  }

  public String getNameWithoutExtension() {
      return nameWithoutExtension;
  }

  public String getMatchedName() {
    return matchedName;
  }

  public String getExtension() {
    return extension;
  }

  public Optional<FileType> getFileType() {
    return Optional.ofNullable(fileType);
  }

  public Object getValue(Tag tag) {
      final Object obj;
      // A tag and its NEW_ variant read the same field here. Any tag not listed returns null.
      if (tag == ElreBexTag.FILE_ABSOLUTE_PATH || tag == ElreBexTag.NEW_FILE_ABSOLUTE_PATH) {
          obj = absolutePath;
      } else if (tag == ElreBexTag.DIRECTORY || tag == ElreBexTag.NEW_DIRECTORY) {
          obj = directory;
      } else if (tag == ElreBexTag.DIRECTORY_NAME) {
          // Derived on each call from the last element of the directory path.
          obj = directory.getFileName().toString();
      } else if (tag == ElreBexTag.FILE_NAME || tag == ElreBexTag.NEW_FILE_NAME) {
          obj = getFileName();
      } else if (tag == ElreBexTag.FILE_NAME_WITHOUT_EXTENSION || tag == ElreBexTag.NEW_FILE_NAME_WITHOUT_EXTENSION) {
          obj = nameWithoutExtension;
      } else if (tag == ElreBexTag.EXTENSION) {
          obj = extension;
      } else {
          obj = null;
      }
      return obj;
  }

  @Override
  public String toString() {
    return "ESPath [path=" + absolutePath + "]";
  }

}
