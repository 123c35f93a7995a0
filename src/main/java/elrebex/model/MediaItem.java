/*
 * Represents one media file as a tree node, keeping its metadata in four concurrent maps: values
 * read from the file, override values, computed values and preformatted texts. Storing a path,
 * date or geo value under a source tag also stores backlinks, where each dependent tag maps to the
 * source tag itself. getTag follows such a link and asks the resolved MediaPath or GeoPoint for
 * the part named by the dependent tag. Children are items whose paths are built against this
 * item's file, and setFile passes new paths on to them.
 */
package elrebex.model;

import elrebex.exception.AppException;
import elrebex.profile2.AppConstants;
import elrebex.model.enums.FileType;
import elrebex.model.enums.Sortability;
import elrebex.model.tag.ElreBexTag;
import elrebex.model.tag.GpsTag;
import elrebex.model.tag.SharedTag;
import elrebex.model.tag.Tag;
import elrebex.support.FileRenamer;
import elrebex.support.PathUtils;
import elrebex.support.ValueFormatter;
import elrebex.ui.tree.TreeNode;

import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.BiConsumer;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class MediaItem implements TreeNode {
  
  /**
   * Values here win over tagMap in getTag whenever useOverride is true; putOverrideTag fills it
   * and also stores date backlinks here.
   */
  private final ConcurrentMap<Tag, Object> overrideTags = new ConcurrentHashMap<>();
  /**
   * Preformatted texts that getTooltip returns before formatting any stored value; getTag never
   * reads this map.
   */
  private final ConcurrentMap<Tag, String> textTags = new ConcurrentHashMap<>();
  /**
   * Values set through setTag, including backlink entries whose value is another Tag.
   */
  private final ConcurrentMap<Tag, Object> tagMap = new ConcurrentHashMap<>();
  /**
   * Lowest-priority values, read only when neither the overrides nor tagMap hold the tag.
   */
  private final ConcurrentMap<Tag, Object> computedTags = new ConcurrentHashMap<>(2);
  
  private boolean selected;
  private Sortability sortability = Sortability.SORTABLE;
  /**
   * Handed out as is by getChildItems and getChildren, so callers who add items change this node's
   * children; isExpandable and containsText read it directly.
   */
  private List<MediaItem> children = new ArrayList<>();
  private MediaPath file;
  private MediaItem parent;
  private boolean marked;

  /**
   * parent is assigned before loadFile because loadFile builds the MediaPath relative to the
   * parent's file. DIR is put straight into tagMap, so no notification runs for it.
   */
  private MediaItem(Path path, MediaItem parent) {
    this.parent = parent;
    loadFile(path);
    tagMap.put(ElreBexTag.DIR, AppConstants.DIRECTORY_SEPARATOR);
  }

  public static MediaItem create(Path path) {
    return new MediaItem(path, null);
  }

  public static MediaItem createChild(Path path, MediaItem parent) {
    return new MediaItem(path, parent);
  }
  
  /**
   * Sets a metadata tag.
   */
  public MediaItem setTag(Tag tag, Object value) {
    // Path tags must carry a MediaPath, since getTag calls MediaPath.getValue when it resolves
    // their backlinks; null is allowed and means removal.
    if ((tag == ElreBexTag.ESPATH_CURRENT
        || tag == ElreBexTag.ESPATH_NEW)
        && value != null && !(value instanceof MediaPath)) {
      throw new AppException(
          String.format("Tag data must be of type %s but was %s",
          MediaPath.class.getSimpleName(), value.getClass().getSimpleName()));
    }
    // Notifications fire only on a change of presence. Removing a present tag passes null, so its
    // dependents are removed too. Adding an absent tag passes the tag itself, which the dependents
    // store as a backlink. Replacing an existing value notifies nothing, because the backlinks
    // already point at the tag and resolve to the new value.
    if (value == null) {
      if (tagMap.remove(tag) != null) {
        notifyTagChanged(tag, null);
      }
    } else if (tagMap.put(tag, value) == null) {
      notifyTagChanged(tag, tag);
    }
    return this;
  }
  
  /**
   * Maps a source tag to its dependent tags and writes value into each of them through setTag, so
   * value is either the source tag (a backlink) or null (removal). Width and height instead put
   * the same backlink or null into computedTags.
   */
  private void notifyTagChanged(Tag tag, Object value) {
    if (tag == ElreBexTag.ESPATH_CURRENT) {
      applyFileTags(this::setTag, value);
    } else if (tag == ElreBexTag.ESPATH_NEW) {
      applyNewFileTags(this::setTag, value);
    } else if (tag == SharedTag.ORIGINAL_DATETIME) {
      applyOriginalDate(this::setTag, value);
    } else if (tag == SharedTag.DIGITIZED_DATETIME) {
      applyDigitizedDate(this::setTag, value);
    } else if (tag == GpsTag.GEOCOORDINATES) {
      applyGeoTags(this::setTag, value);
    } else if (tag == SharedTag.WIDTH) {
      putDerivedTag(ElreBexTag.IMAGE_WIDTH, value);
    } else if (tag == SharedTag.HEIGHT) {
      putDerivedTag(ElreBexTag.IMAGE_HEIGHT, value);
    }
  }
  
  /**
   * Null removes the text, so getTooltip falls back to the formatted tag value.
   */
  public void setTextTag(Tag tag, String text) {
    if (text == null) {
      textTags.remove(tag);
    } else {
      textTags.put(tag, text);
    }
  }
  
  /**
   * Sets a computed metadata tag.
   */
  public MediaItem putDerivedTag(Tag tag, Object value) {
    // Passing its own method as the setter keeps date backlinks in computedTags, beside their
    // source.
    return putTag(tag, value, computedTags, this::putDerivedTag);
  }
  
  /**
   * Sets an override metadata tag. This tag takes precedence over original metadata
   * in the media file.
   */
  public MediaItem putOverrideTag(Tag tag, Object value) {
    return putTag(tag, value, overrideTags, this::putOverrideTag);
  }
  
  /**
   * Applies the same presence rules as setTag to the given map. Only the two datetime tags have
   * dependents here, and the setter writes to this same map. Example:
   * putOverrideTag(ORIGINAL_DATETIME, dt) stores dt and makes ORIGINAL_YEAR and the other
   * original-date tags in overrideTags point to ORIGINAL_DATETIME.
   */
  private MediaItem putTag(final Tag tag, final Object value,
      ConcurrentMap<Tag, Object> map, BiConsumer<Tag, Object> setter) {
    //notification rules:
    //either an existing value is removed or a new value is set.
    //values that are combined are not a concern of this method.
    if (value == null) {
      if (map.remove(tag) != null) {
        if (tag == SharedTag.ORIGINAL_DATETIME) {
          applyOriginalDate(setter, null);
        } else if (tag == SharedTag.DIGITIZED_DATETIME) {
          applyDigitizedDate(setter, null);
        }
      }
    } else if (map.put(tag, value) == null) {
      if (tag == SharedTag.ORIGINAL_DATETIME) {
        applyOriginalDate(setter, tag);
      } else if (tag == SharedTag.DIGITIZED_DATETIME) {
        applyDigitizedDate(setter, tag);
      }
    }
    return this;
  }
  
  
  /**
   * Retrieves all metadata label-tooltip pairs with non-blank tooltips for tags
   * that are enabled.
   */
  public Stream<Map.Entry<Tag, String>> getNonBlankTags() {
    // Only keys of tagMap are listed, so a tag held only as an override or computed value is
    // skipped. The text for a listed tag still prefers textTags and override values through
    // getTooltip.
    return tagMap
        .keySet()
        .stream()
        .filter(Tag::isEnabled)
        .map(t -> Map.entry(t, getTooltip(t).orElse("")))
        .filter(e -> !e.getValue().isBlank());
  }
  
  /**
   * Applies a value to a fix set of supported tags.
   */
  private void applyToTags(BiConsumer<Tag, Object> setter, Object value, Tag... tags) {
    // Each dependent tag gets the same value, and the setter decides which map receives it.
    Arrays.stream(tags).forEach(t -> setter.accept(t, value));
  }
  
  private void applyDigitizedDate(BiConsumer<Tag, Object> setter, Object value) {
    applyToTags(
        setter,
        value,
        SharedTag.DIGITIZED_YEAR,
        SharedTag.DIGITIZED_MONTH,
        SharedTag.DIGITIZED_MONTH_NAME,
        SharedTag.DIGITIZED_DAY,
        SharedTag.DIGITIZED_DAY_NAME,
        SharedTag.DIGITIZED_DAY_NAME_SHORT,
        SharedTag.DIGITIZED_HOUR,
        SharedTag.DIGITIZED_MINUTE,
        SharedTag.DIGITIZED_SECOND,
        SharedTag.DIGITIZED_WEEK);
  }
  
  private void applyOriginalDate(BiConsumer<Tag, Object> setter, Object value) {
    applyToTags(
        setter,
        value,
        SharedTag.ORIGINAL_YEAR,
        SharedTag.ORIGINAL_MONTH,
        SharedTag.ORIGINAL_MONTH_NAME,
        SharedTag.ORIGINAL_DAY,
        SharedTag.ORIGINAL_DAY_NAME,
        SharedTag.ORIGINAL_DAY_NAME_SHORT,
        SharedTag.ORIGINAL_HOUR,
        SharedTag.ORIGINAL_MINUTE,
        SharedTag.ORIGINAL_SECOND,
        SharedTag.ORIGINAL_WEEK);
  }
  
  private void applyFileTags(BiConsumer<Tag, Object> setter, Object value) {
    applyToTags(
        setter,
        value,
        ElreBexTag.FILE_ABSOLUTE_PATH,
        ElreBexTag.FILE_NAME,
        ElreBexTag.FILE_NAME_WITHOUT_EXTENSION,
        ElreBexTag.DIRECTORY,
        ElreBexTag.DIRECTORY_NAME,
        ElreBexTag.EXTENSION);
  }
  
  private void applyNewFileTags(BiConsumer<Tag, Object> setter, Object value) {
    applyToTags(
        setter,
        value,
        ElreBexTag.NEW_FILE_ABSOLUTE_PATH,
        ElreBexTag.NEW_FILE_NAME,
        ElreBexTag.NEW_FILE_NAME_WITHOUT_EXTENSION,
        ElreBexTag.NEW_DIRECTORY);
  }
  
  private void applyGeoTags(BiConsumer<Tag, Object> setter, Object value) {
    applyToTags(
        setter,
        value,
        GpsTag.GEOCOORDINATES2,
        GpsTag.LATITUDE,
        GpsTag.LATITUDE2,
        GpsTag.LONGITUDE,
        GpsTag.LONGITUDE2,
        GpsTag.LOCATION);
  }
  
  /**
   * Retrieves a metadata object for a given tag.
   */
  public <T> Optional<T> getTag(Tag tag) {
    return getTag(tag, true);
  }
  
  public boolean hasNoTag(Tag tag) {
    return getTag(tag).isEmpty();
  }
  
  public boolean hasTag(Tag tag) {
    return getTag(tag).isPresent();
  }
  
  /**
   * Retrieves a metadata object for a given tag.
   * @param useOverride when true an override value is prioritized over the original value.
   */
  public <T> Optional<T> getTag(Tag tag, boolean useOverride) {
    // Lookup order is override (only when useOverride), then tagMap, then computedTags.
    // containsKey picks the first map that holds the tag.
    if (tag == null) {
      return Optional.empty();
    }
    Object t = null;
    if (useOverride && overrideTags.containsKey(tag)) {
      t = overrideTags.get(tag);
    } else if (tagMap.containsKey(tag)) {
      t = tagMap.get(tag);
    } else if (computedTags.containsKey(tag)) {
      t = computedTags.get(tag);
    }
    //deep lookup
    if (t instanceof Tag linked) {
      //backlink
      t = getTag(linked, useOverride).orElse(null);
      // The resolved source value is asked for the part named by the original tag. Example:
      // FILE_NAME maps to ESPATH_CURRENT, which resolves to the item's MediaPath, and
      // getValue(FILE_NAME) yields the name. Values of other types, such as the date behind
      // ORIGINAL_YEAR, are returned unchanged.
      if (t instanceof MediaPath m) {
        t = m.getValue(tag);
      }
      if (t instanceof GeoPoint g) {
        t = g.getValue(tag);
      }
    }
    // The cast is unchecked, so a caller expecting the wrong type gets a ClassCastException only
    // where it uses the value.
    return Optional.ofNullable((T) t);
  }
  
  /**
   * Yields empty when a value is present but is not a LocalDateTime, instead of failing on a cast.
   */
  public Optional<LocalDateTime> getDateTag(Tag tag) {
    return getTag(tag)
        .filter(LocalDateTime.class::isInstance)
        .map(LocalDateTime.class::cast);
  }
  
  /**
   * Retrieves and formats a metadata tag.
   * @return the formatted string value
   */
  public Optional<String> getTagString(Tag tag, Locale locale) {
    return getFormattedTag(tag, true, locale);
  }
  
  /**
   * Retrieves and formats a metadata tag. A default formatting is applied.
   * @return the formatted string value
   */
  public Optional<String> getStringTag(Tag tag) {
    return getTagText(tag, true);
  }
  
  /**
   * Retrieves and formats a metadata tag.
   * @param useOverrides use an override metadata value if true
   * @return the formatted string value
   */
  public Optional<String> getTagText(Tag tag, boolean useOverrides) {
    return getFormattedTag(tag, useOverrides, null);
  }
  
  @Override
  public Optional<String> getTooltip(Tag tag) {
    // A preformatted text from textTags wins. Otherwise the tag value is formatted with overrides
    // applied and a null locale.
    return Optional
        .ofNullable(textTags.get(tag))
        .or(() -> getStringTag(tag));
  }
  
  /**
   * Searches this instance for a given text occurrence in a list of {@code Tag}.
   * The text is case insensitive.
   */
  public boolean containsText(String search, Tag... tags) {
    return containsText(search, Arrays.asList(tags));
  }
  
  /**
   * Searches this instance for a given text occurrence in a list of {@code Tag}.
   * The text is case insensitive.
   */
  public boolean containsText(String search, List<Tag> tags) {
    // Both checks throw NullPointerException. Lowercasing uses the default locale, and an empty
    // search matches any tag whose tooltip is present.
    String searchValue = Objects.requireNonNull(search, "Text must be non null").toLowerCase(); 
    Objects.requireNonNull(tags, "Format tag must be non null");
    
    final Predicate<Optional<String>> p = (option) -> {
      return option.map(String::toLowerCase)
          .filter(s -> s.contains(searchValue)).isPresent();
    };
    
    boolean result = tags
        .stream()
        .filter(Objects::nonNull)
        .map(this::getTooltip)
        .anyMatch(p);
    
    // Searches only direct children, through their own tooltips, and only when no tag of this item
    // matched; grandchildren are not searched.
    if (!result) {
      result = getChildren()
          .stream()
          .anyMatch(i -> tags
            .stream()
            .filter(Objects::nonNull)
            .map(i::getTooltip)
            .anyMatch(p));
    }
    
    return result;
  }
  
  /**
   * Retrieves and formats a metadata tag.
   * @return the formatted string value
   */
  public Optional<String> getFormattedTag(Tag tag, boolean useOverrides, Locale locale) {
    // Empty when the tag has no value; otherwise the tag's own format drives the conversion.
    return getTag(tag, useOverrides)
        .map(d -> ValueFormatter.toText(d, tag.getFormat(), locale));
  }

  @Override
  public boolean equals(Object obj) {
    boolean result = false;
    if (obj instanceof MediaItem m) {
      // Compares only the current MediaPath, matching hashCode; tags, parent and selection state
      // do not count.
      result = m.file.equals(this.file);
    }
    return result;
  }

  @Override
  public String toString() {
    return file == null ? "" : file.toString();
  }

  public MediaItem getParent() {
    return parent;
  }

  public List<MediaItem> getChildItems() {
    return children;
  }

  public void setFile(MediaPath newFile) {
    String newName;
    if (newFile == null) {
      //child can not be computed at this point
      newName = null;
    } else {
      newName = newFile.getNameWithoutExtension();
    }
    setTag(ElreBexTag.ESPATH_NEW, newFile);
    // Each child gets a name built from its own data and the new base name, placed next to the new
    // file. Its MediaPath is built against this item's current file, not newFile. A null newFile
    // clears the children's new paths too.
    getChildItems().stream().forEach(c -> {
      MediaPath childFile = null;
      if (newFile != null && newName != null) {
        String childName = FileRenamer.buildFileName(c, newName);
        childFile = MediaPath.of(newFile.getAbsolutePath().resolveSibling(childName), this.file);
      }
      c.setTag(ElreBexTag.ESPATH_NEW, childFile);
    });
  }

  /**
   * The media file position.
   * @return the path to the image file
   */
  public Path getPath() {
    return file.getAbsolutePath();
  }

  public MediaPath getFile() {
    return file;
  }

  public Optional<FileType> getFormatInfo() {
    return file.getFileType();
  }

  public boolean isFormatSupported() {
    return getFormatInfo().map(FileType::isExifCapable).orElse(false);
  }

  public boolean hasFormatInfo() {
    return getFormatInfo().isPresent();
  }

  public boolean hasThumbnail() {
    // An absent tag counts as no thumbnail.
    return (Boolean) getTag(ElreBexTag.THUMBNAIL_AVAILABLE).orElse(false);
  }
  
  public boolean hasPreview() {
    return hasThumbnail() || hasEmbeddedThumbnail();
  }
  
  public boolean hasEmbeddedThumbnail() {
    // Uses the same test as isFormatSupported, so an embedded thumbnail is assumed for every
    // EXIF-capable type.
    return file.getFileType().map(FileType::isExifCapable).orElse(false);
  }

  public boolean isSortable() {
    return sortability == Sortability.SORTABLE;
  }

  public boolean isUnsortable() {
    return !isSortable();
  }

  public Sortability getSortability() {
    return sortability;
  }

  @Override
  public int hashCode() {
    return file == null ? super.hashCode() : file.hashCode();
  }

  public boolean isSelected() {
    return selected;
  }

  public void loadFile(Path path) {
    // A null path throws NullPointerException before anything changes. On a reload, setTag
    // replaces ESPATH_CURRENT without notifying, and the file tags keep resolving to the new path
    // through their backlink.
    Path normalizedPath = PathUtils.normalizePath(
        Objects.requireNonNull(path, "The  path must not be null"));
    this.file = parent == null
        ? MediaPath.of(normalizedPath)
        : MediaPath.of(normalizedPath, parent.getFile());
    setTag(ElreBexTag.ESPATH_CURRENT, file);
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public void setSortability(Sortability sortability) {
    this.sortability = sortability;
  }

  public Path getTargetPath() {
    // The planned directory wins over the current one, and both resolve through the path
    // backlinks. Throws AppException when neither tag yields a value.
    return (Path) getTag(ElreBexTag.NEW_DIRECTORY)
        .or(() -> getTag(ElreBexTag.DIRECTORY))
        .orElseThrow(() -> new AppException("Unable to retrieve path"));
  }

  public boolean isMarked() {
    return marked;
  }

  public void setMarked(boolean marked) {
    this.marked = marked;
  }

  @Override
  public List<? extends TreeNode> getChildren() {
    return children;
  }

  @Override
  public Optional<String> getLabel(Tag tag, boolean compactFormat) {
    // compactFormat is ignored, so labels are the same as tooltips.
    return getTooltip(tag);
  }

  @Override
  public boolean isExpandable() {
    return !children.isEmpty();
  }

}
