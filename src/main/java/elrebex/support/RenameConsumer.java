/*
 * Gives each media item a target file name built from the profile's directory pattern, its matched
 * name and its extension. If that path is already in the shared usedPaths set, it tries counter
 * suffixes until it finds a free one. Each chosen path is added to that set, which is changed in
 * place, so items processed later avoid it.
 */
package elrebex.support;

import elrebex.exception.AppException;
import elrebex.format.FilenameFormatter;
import elrebex.format.FormatterOptions;
import elrebex.model.MediaItem;
import elrebex.model.MediaPath;
import elrebex.model.Profile;
import elrebex.model.enums.FileNameSeparator;
import elrebex.model.tag.ElreBexTag;

import java.nio.file.Path;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

/** Rename an iterated image. */
final class RenameConsumer implements Consumer<MediaItem> {

    private final String separator;
    private final Profile profile;
    /**
     * When true, an item whose candidate name equals its current file name is left untouched.
     */
    private final boolean skipSame;
    private final Set<Path> usedPaths;
    private final FilenameFormatter nameFormatter;

    RenameConsumer(Profile profile, boolean skipSame, Set<Path> usedPaths, Locale locale) {
        this.profile = Objects.requireNonNull(profile, "No Profile defined");
        this.usedPaths = Objects.requireNonNull(usedPaths, "Set of absolute file names is not defined");
        separator = Objects.requireNonNullElse(profile.getSeparator(), FileNameSeparator.HYPHEN).getSymbol();
        this.skipSame = skipSame;
        nameFormatter = new FilenameFormatter(new FormatterOptions(Objects.requireNonNullElse(profile.getDirectoryPattern(), ""), false,
                profile.getCounterDigits(), profile.isCreateDirectories(), locale));
    }

    public void renameImage(MediaItem image) {
        // Replace the pattern elements by the data from the image file
        String oldName = image.getStringTag(ElreBexTag.FILE_NAME)
                .orElseThrow(() -> new AppException("No file name set"));
        String baseName = nameFormatter.format(image);
        String newName = FileRenamer.buildFileName(image, baseName);
        Path newPath = image.getTargetPath();
        NameIterator nameIterator = new NameIterator(profile, separator, baseName);
        boolean first = true;
        // Find a name that does not exist and is not already used by another image in this operation
        Path absoluteName;
        do {
            // The plain base name is tried only on the first pass, and only when keepOriginal is
            // off. Otherwise the candidate is the base name plus the separator and the next
            // counter, so a taken "trip" is followed by a counter-suffixed "trip".
            if (profile.isKeepOriginal() || !first) {
                newName = FileRenamer.buildFileName(image, nameIterator.nextName());
            }
            if (skipSame && oldName.equals(newName)) {
                return;
            }
            absoluteName = newPath.resolve(newName);
            first = false;
        } while (usedPaths.contains(absoluteName) && nameIterator.hasNext());
        if (!usedPaths.contains(absoluteName)) {
            image.setFile(MediaPath.of(absoluteName));
            // Recording the path makes later items in the same run skip it.
            usedPaths.add(absoluteName);
        } else {
            // Every counter name is taken: no new path rather than one that is already used.
            image.setFile(null);
        }
    }

    @Override
    public void accept(MediaItem image) {
        renameImage(image);
    }
}
