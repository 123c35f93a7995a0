package elrebex.format;

import elrebex.interpolation.InterpolationBaseListener;
import elrebex.interpolation.InterpolationParser.ComplexStringElementContext;
import elrebex.interpolation.InterpolationParser.TagStringElementContext;
import elrebex.model.tag.Tag;

import java.util.List;

/**
 * Abstract base listener that matches placeholders against given tags.
 */
public abstract class AbstractPlaceholderListener extends InterpolationBaseListener {

    /** All tags (dates, exif, etc.). */
    private List<Tag> tags;

    /**
     * @param tags All tags (dates, exif, etc.).
     */
    public AbstractPlaceholderListener(List<Tag> tags) {
        this.tags = tags;
    }

    @Override
    public final void enterTagStringElement(TagStringElementContext ctx) {
        String tagName = ctx.getText();
        // Strips the single delimiter char on each side, so "%date%" becomes "date".
        tagName = tagName.substring(1, tagName.length() - 1);
        Tag tag = findTag(tagName);
        handleTagString(ctx, tag, tagName);
    }

    @Override
    public final void enterComplexStringElement(ComplexStringElementContext ctx) {
        String tagFormatName = ctx.getText();
        // Strips two leading chars and one trailing char around the name and format.
        tagFormatName = tagFormatName.substring(2, tagFormatName.length() - 1);

        // Only the first two parts are used, so a format string containing ":" is cut at its first
        // colon.
        String[] parts = tagFormatName.split(":");
        String tagName = tagFormatName;
        String formatString = null;
        // Without a colon the whole text is the tag name and the format string stays null.
        if (parts.length > 1) {
            tagName = parts[0];
            formatString = parts[1];
        }
        Tag tag = findTag(tagName);

        handleComplexString(ctx, tag, tagName, formatString);
    }

    private Tag findTag(String name) {
        // The first tag whose name matches exactly, case-sensitive; null when none matches.
        return tags
            .stream()
            .filter(t -> name.equals(t.getName()))
            .findFirst()
            .orElse(null);
    }

    /**
     * @param ctx the parsing context
     * @param tag the found tag or null
     * @param tagName the tag name in the source string
     */
    protected abstract void handleTagString(TagStringElementContext ctx, Tag tag, String tagName);

    /**
     * @param ctx the parsing context
     * @param tag the found tag or null
     * @param tagName the tag name in the source string
     * @param formatString the found format string
     */
    protected abstract void handleComplexString(
        ComplexStringElementContext ctx,
        Tag tag,
        String tagName,
        String formatString
    );
}
