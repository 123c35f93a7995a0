package elrebex.support;

import elrebex.profile2.AppConstants;
import elrebex.exception.AppException;
import elrebex.format.FilenameFormatter;
import elrebex.format.FormatterOptions;
import elrebex.model.MediaItem;
import elrebex.model.MediaPath;
import elrebex.model.Profile;
import elrebex.model.enums.FileAction;
import elrebex.model.enums.FileType;
import elrebex.model.tag.ElreBexTag;
import elrebex.model.tag.SharedTag;
import elrebex.update.FileCollector;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Service class that performs the file renaming or moving. */
public class FileRenamer {

	 private static final Logger LOG = LoggerFactory.getLogger(FileRenamer.class);
    /**
     * Matches one or more separators in a row. An empty string does not match.
     */
    private static final Pattern SEPARATOR_PATTERN = Pattern.compile(Pattern.quote(AppConstants.SEPARATOR) + "+");

    protected FileRenamer() {
        // hidden constructor
    }

    /**
     * Computes the new paths of all images with the same parameters. The counter
     * gets incremented until no file with the same name exists.
     *
     * @param images  list of file data to process
     * @param profile profile containing file action and the name pattern
     * @param locale  locale used for formatting numbers and dates
     */
    public static void renameAll(List<MediaItem> images, Profile profile, Locale locale) {
        final Instant start = Instant.now();
        boolean rename = FileAction.RENAME == profile.getFileOperation();
        // With no target directory and no renaming, no image gets a new path. The parallel stream
        // calls setFile concurrently, but each call is on a different item.
        if (profile.getTargetDirectory() == null && !rename) {
            images.parallelStream().forEach(img -> img.setFile(null));
            return;
        }
        // Target folders and their currently existing files
        Set<Path> paths = computeTargetPaths(images, profile, rename, locale);
        // Existing files are made absolute and deduplicated before they serve as the set of names
        // already in use.
        Set<Path> existingPaths = collectExistingPaths(profile, rename, paths)
                .stream().map(Path::toAbsolutePath).distinct()
                .collect(Collectors.toSet());
        // Compute the new path of every sortable image
        images.stream().filter(MediaItem::isSortable)
                .forEach(new RenameConsumer(profile, rename, existingPaths, locale));
        LOG.debug("Required time to calculate paths of {} images: {}", images.size(), Duration.between(start, Instant.now()));
    }

    private static Set<Path> computeTargetPaths(List<MediaItem> images, Profile profile, boolean rename, Locale locale) {
        final boolean useExifDate = profile.isUseExifDate();
        final boolean hasNamePattern = profile.hasNamePattern();
        FilenameFormatter directoryFormatter = new FilenameFormatter(new FormatterOptions(Objects.requireNonNullElse(profile.getNamePattern(), ""), true,
                profile.getCounterDigits(), profile.isCreateDirectories(), locale));
        return images.stream().filter(MediaItem::isSortable)
                // Collect the target directory of every sortable image
                .map(img -> {
                    // The date overrides are set before the formatter reads the image. Without
                    // EXIF date use, both overrides are reset to null.
                    if (useExifDate) {
                        applyDateOffset(profile, img);
                    } else {
                        setDates(img, null, null);
                    }

                    // A sortable image without a file name aborts the whole run.
                    String name = img.getStringTag(ElreBexTag.FILE_NAME)
                            .orElseThrow(() -> new AppException("File name is not available"));
                    Optional<Path> targetPath = Optional.empty();
                    // Renaming keeps each image in its current directory.
                    if (rename) {
                        targetPath = img.getTag(ElreBexTag.DIRECTORY);
                    } else {
                        String relativePath = hasNamePattern ? directoryFormatter.format(img) : "";
                        // A relative path made only of separators leaves the target empty, so the
                        // image gets no new file.
                        if (!SEPARATOR_PATTERN.matcher(relativePath).matches()) {
                            targetPath = Optional.ofNullable(profile.getTargetDirectory())
                                    .map(s -> s.resolve(relativePath));
                        }
                        // The target is dropped when it equals the current directory or when the
                        // image has no directory tag.
                        targetPath = targetPath.filter(p -> img.getTag(ElreBexTag.DIRECTORY).filter(d -> !d.equals(p)).isPresent());
                    }
                    // The file is set to the target directory plus the old name, or to null when
                    // there is no target.
                    MediaPath file = targetPath.map(p -> p.resolve(name)).map(MediaPath::of).orElse(null);
                    img.setFile(file);
                    return targetPath;
                }).filter(Optional::isPresent).map(Optional::get)
                .collect(Collectors.toSet());
    }

    /**
     * Puts together the new file name from target name and old file extension.
     *
     * @param img      image to set name of
     * @param baseName new file base name without extension and path
     * @return extended name
     */
    public static String buildFileName(MediaItem img, String baseName) {
        Objects.requireNonNull(img, "Image file is null");
        if (baseName == null) {
            return null;
        }
        // The image's file must not be null here. Any matched part goes between the base name and
        // the extension. For example, "trip" + "_1" + "jpg" gives "trip_1.jpg". Without an
        // extension tag the result is null.
        String matched = img.getFile().getMatchedName();
        String name = matched == null ? baseName : baseName + matched;
        return img.getStringTag(ElreBexTag.EXTENSION).map(ext -> name + "." + ext).orElse(null);
    }

    private static List<Path> collectExistingPaths(Profile profile, boolean rename, Set<Path> paths) {
        // Only target directories that already exist are scanned. The scan is recursive without a
        // name pattern, or when renaming with lower-case names.
        return FileCollector.of(paths.stream().filter(Files::exists).toArray(Path[]::new))
                .addExtensions(FileType.getAllExtensions())
                .setRecursive(!profile.hasNamePattern() || (rename && profile.isLowercaseNames()))
                .collect().getFoundFiles();
    }

    /**
     * Correct the exif date, the date time and digitized date time directly in
     * the ExifData
     *
     * @param profile profile to get change options from
     * @param img     image file to edit
     */
    public static void applyDateOffset(Profile profile, MediaItem img) {
        int years = profile.getMinDigits();
        int months = profile.getSequenceWidth();
        int days = profile.getStartIndex();
        int hours = profile.getMaxLength();
        int minutes = profile.getLimit();
        int seconds = profile.getThreads();
        // Only tag values that are LocalDateTime are shifted. A missing or other-typed value
        // becomes a null override.
        setDates(img,
                img.getTag(SharedTag.ORIGINAL_DATETIME, false).filter(LocalDateTime.class::isInstance)
                        .map(LocalDateTime.class::cast).map(d -> shiftDate(d, years, months, days, hours, minutes, seconds)).orElse(null),
                img.getTag(SharedTag.DIGITIZED_DATETIME, false).filter(LocalDateTime.class::isInstance)
                        .map(LocalDateTime.class::cast).map(d -> shiftDate(d, years, months, days, hours, minutes, seconds)).orElse(null));
    }

    /*
     * Directly set in the ExifData
     */
    private static void setDates(MediaItem img, LocalDateTime original, LocalDateTime digitized) {
        img.putOverrideTag(SharedTag.DIGITIZED_DATETIME, digitized);
        img.putOverrideTag(SharedTag.ORIGINAL_DATETIME, original);
    }

    /**
     * Returns a DateTime changed by the given settings. Nanoseconds are removed.
     *
     * @param date    date to shift
     * @param years   years to add
     * @param months  months to add
     * @param days    days to add
     * @param hours   hours to add
     * @param minutes minutes to add
     * @param seconds seconds to add
     * @return changed date
     */
    public static LocalDateTime shiftDate(LocalDateTime date, int years, int months, int days,
                                          int hours, int minutes, int seconds) {
        if (date == null) {
            return null;
        }
        // The order matters because month and year steps clamp the day. For example, 2024-02-29
        // plus 1 year becomes 2025-02-28, and then plus 1 day becomes 2025-03-01.
        return date.plusYears(years).plusMonths(months).plusDays(days)
                .plusHours(hours).plusMinutes(minutes).plusSeconds(seconds)
                .withNano(0);
    }

}
