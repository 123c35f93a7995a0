/*
 * Turns a template with placeholders into a name for each MediaItem. The constructor normalizes
 * the template, selects the tags that placeholders may refer to and parses the template once. Each
 * format call stores the next counter value in the item's COUNTER tag and walks the parse tree
 * with a fresh PlaceholderResolver. It then drops a trailing separator and restores the template's
 * outer whitespace. The counter and the parser live in the instance, so numbering follows the
 * order of format calls on one formatter.
 */
package elrebex.format;

import elrebex.profile2.AppConstants;
import elrebex.exception.AppException;
import elrebex.interpolation.InterpolationLexer;
import elrebex.interpolation.InterpolationParser;
import elrebex.model.MediaItem;
import elrebex.model.tag.ElreBexTag;
import elrebex.model.tag.Tag;
import elrebex.model.tag.TagGroup;
import elrebex.support.OperatingSystem;
import elrebex.support.ValueFormatter;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTreeWalker;

/**
 * For a given MediaItem: Creates a filename based on a template using EXIF and other information.
 */
public class FilenameFormatter {

    /**
     * Builds a character class of the current system's invalid characters, each quoted; for
     * example '/' and ':' give [\Q/\E\Q:\E]. If no system is found, initializing the class fails.
     */
    private static final Pattern DISALLOWED_PATTERN
        = OperatingSystem
            .findCurrent()
            .map(OperatingSystem::getInvalidChars)
            .map(c -> Stream.of(c).map(String::valueOf).map(Pattern::quote))
            .map(s -> s.collect(Collectors.joining("", "[", "]")))
            .map(Pattern::compile)
            .orElseThrow(() -> new AppException("Unable to generate disallowed path pattern"));

    /**
     * Matches the %dir% placeholder, case insensitive.
     */
    private static final Pattern DIRECTORY_PATTERN = Pattern.compile("%dir%", Pattern.CASE_INSENSITIVE);

    private static final Pattern LEADING_SPACE_PATTERN = Pattern.compile("(\\s+).+?");

    /**
     * Used with matches(), the lazy prefix grows until only whitespace remains, so group 1 is the
     * whole trailing run; for example "a b  " gives two spaces.
     */
    private static final Pattern TRAILING_SPACE_PATTERN = Pattern.compile(".+?(\\s+)");

    /** Removes a trailing separator from the result. */
    private final Pattern trailingSeparatorPattern;

    /** Generate number. */
    private final AtomicInteger counter;

    /** The template string. */
    private final String template;

    /** Unchanged prefix (leading spaces). */
    private final String prefix;

    /** Unchanged suffix (trailing spaces). */
    private final String suffix;

    /** For property interpolation. */
    private InterpolationParser parser;

    /** The settings. */
    private FormatterOptions options;

    /** All tags (dates, exif, etc.). */
    private final List<Tag> tags;

    /**
     * @param options the settings
     */
    public FilenameFormatter(FormatterOptions options) {
        this.options = Objects.requireNonNull(options, "meter must be non null");
        this.counter = new AtomicInteger(this.options.isZeroBased() ? 0 : 1);
        Objects.requireNonNull(options.getFormat(), "No format string given");

        // With a relative directory format, each piece around %dir% is stripped, so "a %DIR% b"
        // becomes "a%dir%b". Pattern.split drops trailing empty pieces, so "a %dir%" becomes just
        // "a".
        if (!options.containsDirectory() || options.isAbsolute()) {
            // keep the format as is, remember leading and trailing spaces
            this.template = options.getFormat();
            // The outer whitespace is kept aside because PlaceholderResolver strips its output and
            // format appends it back. Group 1 needs at least one further character, so "  x" gives
            // two spaces.
            Matcher prefixMatcher = LEADING_SPACE_PATTERN.matcher(options.getFormat());
            this.prefix = prefixMatcher.matches() ? prefixMatcher.group(1) : null;
            Matcher suffixMatcher = TRAILING_SPACE_PATTERN.matcher(options.getFormat());
            this.suffix = suffixMatcher.matches() ? suffixMatcher.group(1) : null;            
        } else {
            // strip spaces around each %dir%
            this.template = Stream
                .of(DIRECTORY_PATTERN.split(options.getFormat()))
                .map(String::strip)
                .collect(Collectors.joining("%dir%"));
            this.prefix = null;
            this.suffix = null;
        }

        // The pattern is anchored at the end, so only a separator at the very end is removed; a
        // null pattern makes format skip this step.
        trailingSeparatorPattern = options.containsDirectory() ? Pattern.compile(Pattern.quote(AppConstants.SEPARATOR) + "$") : null;

        // readable tags, persistable ones unless directories are allowed
        final Predicate<Tag> dirFilter = tag -> options.containsDirectory();
        // dirFilter ignores the tag: with a directory format every readable visible tag is kept,
        // otherwise only the persistable ones.
        this.tags = TagGroup
            .visibleTags()
            .parallel()
            .filter(Tag::isReadable)
            .filter(dirFilter.or(Tag::isPersistable))
            .toList();
        // This parses the normalized template, not the raw format string.
        InterpolationLexer lexer = new InterpolationLexer(CharStreams.fromString(this.template));
        CommonTokenStream tokens = new CommonTokenStream(lexer);
        this.parser = new InterpolationParser(tokens);
    }

    /**
     * Calculates the new value.
     *
     * @param mediaItem the item
     * @return the target file
     */
    public String format(MediaItem mediaItem) {
        Objects.requireNonNull(mediaItem, "EsFile must not be null");

        // sets correct counter on tag
        mediaItem.setTag(ElreBexTag.COUNTER, ValueFormatter.formatZeroPadded(counter.getAndIncrement(), options.getDigits()));

        // format
        PlaceholderResolver interpolator = new PlaceholderResolver(mediaItem, tags, options.getLocale(), DISALLOWED_PATTERN);
        ParseTreeWalker.DEFAULT.walk(interpolator, this.parser.string());
        // Rewinds the token stream, so the next call parses the template from its start again.
        this.parser.reset();

        String value = interpolator.toString();
        // For example, with separator "/" the value "2020/" becomes "2020".
        value = trailingSeparatorPattern != null ? trailingSeparatorPattern.matcher(value).replaceAll("") : value;

        StringBuilder prefixAndSuffix = new StringBuilder();
        if(prefix != null) {
            prefixAndSuffix.append(prefix);
        }
        prefixAndSuffix.append(value);
        if(suffix != null) {
            prefixAndSuffix.append(suffix);
        }

        return prefixAndSuffix.toString();
    }
}
