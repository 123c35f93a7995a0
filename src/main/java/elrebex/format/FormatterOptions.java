package elrebex.format;

import java.io.File;
import java.util.Locale;

/**
 * Settings of a {@link FilenameFormatter}.
 */
public class FormatterOptions {

    /**
     * The pattern text as given; it may be null, in which case isAbsolute reports false.
     */
    private final String format;
    private final boolean containsDirectory;
    private final int digits;
    private final boolean zeroBased;
    private final Locale locale;

    /**
     * @param format the pattern
     * @param containsDirectory true for a directory pattern, which may contain %dir%
     * @param digits the number of counter digits
     * @param zeroBased true when the counter starts with zero
     * @param locale the locale for formatting values
     */
    public FormatterOptions(String format, boolean containsDirectory, int digits, boolean zeroBased, Locale locale) {
        // All fields are final and set only here, so the options cannot change after construction.
        this.format = format;
        this.containsDirectory = containsDirectory;
        this.digits = digits;
        this.zeroBased = zeroBased;
        this.locale = locale;
    }

    public String getFormat() {
        return format;
    }

    public boolean containsDirectory() {
        return containsDirectory;
    }

    public int getDigits() {
        return digits;
    }

    public boolean isZeroBased() {
        return zeroBased;
    }

    public Locale getLocale() {
        return locale;
    }

    /** @return true when the pattern is an absolute path */
    public boolean isAbsolute() {
        // The null check avoids the NullPointerException that new File(null) would throw.
        return format != null && new File(format).isAbsolute();
    }
}
