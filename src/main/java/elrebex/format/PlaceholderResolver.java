package elrebex.format;

import elrebex.interpolation.InterpolationParser.ComplexStringElementContext;
import elrebex.interpolation.InterpolationParser.SimpleStringElementContext;
import elrebex.interpolation.InterpolationParser.TagStringElementContext;
import elrebex.model.MediaItem;
import elrebex.model.tag.ElreBexTag;
import elrebex.model.tag.Tag;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.regex.Pattern;

/**
 * Resolves and formats simple and complex strings.
 */
final class PlaceholderResolver extends AbstractPlaceholderListener {

    /** This one. */
    private final MediaItem item;

    /** Desired locale. */
    private final Locale locale;

    /** Removes disallowed chars from values. */
    private final Pattern disallowedPattern;

    /** Prevents sequential directories without names; literal text between two dirs names one. */
    private boolean previousWasDir;

    /** The formatted filename. */
    private final StringBuilder output = new StringBuilder();

    /**
     * @param mediaItem the media item
     * @param tags all tags (dates, exif, etc.)
     * @param locale desired locale for formatting
     * @param disallowedPattern removes disallowed chars from values
     */
    public PlaceholderResolver(MediaItem mediaItem, List<Tag> tags, Locale locale, Pattern disallowedPattern) {
        super(tags);
        this.item = mediaItem;
        this.locale = locale;
        this.disallowedPattern = disallowedPattern;
    }

    @Override
    public String toString() {
        // Stripped so spaces next to skipped or empty placeholders do not remain; formats that
        // keep spaces restore them outside.
        return output.toString().strip();
    }

    @Override
    public void enterSimpleStringElement(SimpleStringElementContext ctx) {
        this.previousWasDir = false;
        output.append(ctx.getText());
    }

    @Override
    protected void handleTagString(TagStringElementContext ctx, Tag tag, String tagName) {
        final boolean isDir = isDirTag(tag);

        // A dir placeholder is dropped at the start or right after another dir, so no empty
        // directory names appear.
        if (skip(isDir)) {
            return;
        }
        this.previousWasDir = isDir;
        // An unknown tag keeps its raw placeholder text; a known tag without a value gives an
        // empty string.
        String text = formatTag(tag).orElseGet(() -> tag == null ? ctx.getText() : "");
        output.append(text);
    }

    @Override
    protected void handleComplexString(
        ComplexStringElementContext ctx,
        Tag tag,
        String tagName,
        String formatString
    ) {
        final boolean isDir = isDirTag(tag);

        if (skip(isDir)) {
            return;
        }
        this.previousWasDir = isDir;

        // an empty or missing value falls back to the format string, then to the raw text
        String text = formatTag(tag)
            .filter(Predicate.not(String::isEmpty))
            .or(() -> Optional.ofNullable(formatString))
            .orElseGet(ctx::getText);
        output.append(text);
    }

    private boolean skip(final boolean isDir) {
        // Only dir placeholders are ever skipped.
        return isDir && (previousWasDir || output.isEmpty());
    }

    private Optional<String> formatTag(Tag tag) {
        return item
            .getTagString(tag, locale)
            .map(x -> sanitize(tag, x));
    }

    /**
     * @param tag the tag
     * @return true if the tag is the "dir" tag
     */
    private static boolean isDirTag(Tag tag) {
        return ElreBexTag.DIR == tag;
    }

    /**
     * @param tag the edited tag
     * @param value the formatted source value
     * @return a valid name for the tag
     */
    private String sanitize(Tag tag, String value) {
        // Only writable tags are cleaned; each disallowed char becomes "-".
        if (tag.isWritable()) {
            value = disallowedPattern
                .matcher(value)
                .replaceAll("-");
        }
        return value;
    }
}
