/*
 * Formats an item named IMG.jpg.
 */
package elrebex.format;

import static org.junit.jupiter.api.Assertions.assertEquals;

import elrebex.model.MediaItem;

import java.io.File;
import java.nio.file.Path;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/** Patterns through the Interpolation grammar: literal text, unknown tags, fallbacks, %dir% and the counter. */
class FilenameFormatterTest {

    /**
     * Uses two counter digits, a one-based counter and Locale.ROOT, with a fresh formatter on each
     * call, so no counter state carries over between assertions.
     */
    private static String format(String pattern, boolean directory) {
        return new FilenameFormatter(new FormatterOptions(pattern, directory, 2, false, Locale.ROOT))
            .format(MediaItem.create(Path.of("IMG.jpg")));
    }

    @Test
    void literalTextAndPlaceholders() {
        assertEquals("50%_IMG", format("50%_%filename%", false));
        assertEquals("%", format("%", false));
        assertEquals("a%{b", format("a%{b", false));
        assertEquals("%nosuchtag%-IMG", format("%nosuchtag%-%filename%", false));
        assertEquals("%{nosuchtag}", format("%{nosuchtag}", false));
    }

    @Test
    void complexPlaceholderFallsBackToItsText() {
        assertEquals("IMG", format("%{filename:none}", false));
        assertEquals("undated", format("%{year:undated}", false));
        // An unknown tag with a fallback yields the fallback, whereas without a fallback the
        // placeholder text stays as written.
        assertEquals("none", format("%{nosuchtag:none}", false));
    }

    @Test
    void directoryPatternDropsEmptyDirectories() {
        // The pattern splits at %dir% into "", "IMG", "", " x " and "". Empty segments are dropped
        // and " x " is stripped to "x", which gives IMG, a separator, then x.
        assertEquals("IMG" + File.separator + "x", format("%dir%%filename%%dir%%dir% x %dir%", true));
        assertEquals("IMG" + File.separator + "x" + File.separator + "IMG", format("%filename%%dir%x%dir%%filename%", true));
    }

    @Test
    void counterCountsEachFormattedItem() {
        // With a zero-based counter and 3 digits, the first call gives 000 and the second 001,
        // because one formatter keeps counting across format calls.
        FilenameFormatter formatter = new FilenameFormatter(new FormatterOptions("%filename%_%counter%", false, 3, true, Locale.ROOT));
        MediaItem item = MediaItem.create(Path.of("IMG.jpg"));
        assertEquals("IMG_000", formatter.format(item));
        assertEquals("IMG_001", formatter.format(item));
    }
}
