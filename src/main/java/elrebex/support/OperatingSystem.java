/*
 * Detects the running operating system once, when the enum is first loaded, by looking for each
 * constant's key inside the lower-cased os.name property. If no key matches, no system is
 * detected. Each constant also carries the characters it rejects in file names and a Unix-style
 * flag.
 */
package elrebex.support;

import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

/** Supported operating systems */
public enum OperatingSystem {

    /** Microsoft Windows */
    WINDOWS("win", false, '\\', '<', '>', '"', '?', '/', ':', '|', '*'),
    /** Apple macOs */
    MACOS("mac", true, '/', ':'),
    /** Linux */
    LINUX("linux", true, '/');

    private static String osName;
    private static OperatingSystem current;

    static {
        // Without an os.name property the fallback "generic" contains none of the keys, so current
        // stays null and findCurrent returns an empty Optional.
        detect(System.getProperty("os.name", "generic").toLowerCase(Locale.ENGLISH));
    }

    private final String key;
    private final char[] invalidChars;
    private boolean unixStyle;

    private OperatingSystem(String keyValue, boolean unixStyleFlag, char... illegal) {
        unixStyle = unixStyleFlag;
        invalidChars = illegal;
        key = Objects.requireNonNull(keyValue).toLowerCase();
    }

    protected static void detect(String name) {
        osName = Objects.requireNonNull(name, "OS Name must not be null");
        current = Stream.of(OperatingSystem.values()).filter(os -> name.toLowerCase().contains(os.key)).findAny().orElse(null);
    }

    protected static String getOsName() {
        return osName;
    }

    public static Optional<OperatingSystem> findCurrent() {
        return Optional.ofNullable(current);
    }

    public static boolean isCurrent(OperatingSystem os) {
        // Returns false while no system is detected, whatever os is passed.
        return current != null && os != null && current == os;
    }

    public char[] getInvalidChars() {
        return invalidChars;
    }

    public boolean getUnixStyle() {
        return unixStyle;
    }
}
