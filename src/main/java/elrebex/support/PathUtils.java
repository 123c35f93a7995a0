package elrebex.support;

import elrebex.profile2.AppConstants;
import elrebex.exception.AppException;
import elrebex.model.ApplicationProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class offering basic file system functions that are beyond the scope
 * of the NIO Path class
 */
public class PathUtils {

    private static final Logger LOG = LoggerFactory.getLogger(PathUtils.class);

    private PathUtils() {
        // prevent instantiation
    }

    /**
     * Split a path into its parts and return a FileNameInfo with all information.
     *
     * @param path           checked file
     * @param supportDoubleExtension set to true to recognize double extensions made of two parts with three or four letters
     * @return file name info
     */
    public static Optional<FileNameInfo> parseFileName(Path path, boolean supportDoubleExtension) {
        // For a path without a file name element, such as a root, getFileName returns null.
        return splitName(path.getFileName().toString(), supportDoubleExtension);
    }

    /**
     * Split a file name into its name and extension and return a FileNameInfo with
     * all information.
     *
     * @param str                    file name to split
     * @param supportDoubleExtension set to true to recognize double extensions made of two parts with three or four letters
     * @return file name info
     */
    public static Optional<FileNameInfo> splitName(String str, boolean supportDoubleExtension) {
        if (str == null) {
            return Optional.empty();
        }
        String ext = null;
        String name = null;
        // split drops trailing empty strings, so "photo." yields ["photo"] and ".bashrc" yields
        // ["", "bashrc"].
        String[] parts = str.split("\\.");
        if (parts.length == 1) {
            // Trailing dots are not part of the name. "photo." gives the name "photo" and no
            // extension.
            if (str.endsWith(".")) {
                return Optional.of(new FileNameInfo(str, parts[0], null));
            }
            return Optional.of(new FileNameInfo(str, str, null));
        }
        if (parts.length == 2) {
            // A leading dot with one part gives no name and only an extension, for example
            // "bashrc".
            if (str.startsWith(".")) {
                return Optional.of(new FileNameInfo(str, null, parts[1]));
            } else {
                return Optional.of(new FileNameInfo(str, parts[0], parts[1]));
            }
        }
        int end = parts.length;
        if (supportDoubleExtension) {
            // Both of the last two parts must have three or four letters
            for (int i = 2; supportDoubleExtension && i >= 1; i--) {
                int length = parts[parts.length - i].length();
                supportDoubleExtension = length == 3 || length == 4;
            }
        }
        int part = end - (supportDoubleExtension ? 2 : 1);
        name = String.join(".", Arrays.copyOfRange(parts, 0, part));
        ext = String.join(".", Arrays.copyOfRange(parts, part, end));
        String fullName = str == null ? null : (str.isEmpty() ? null : str);
        return Optional.of(new FileNameInfo(fullName, name, ext));
    }

    /**
     * Returns the name part of the file name.
     *
     * @param path                   file path to split
     * @param supportDoubleExtension set to true to recognize double extensions made of two parts with three or four letters
     * @return file name part
     */
    public static String extractPart(Path path, boolean supportDoubleExtension) {
        if (path == null) {
            return null;
        }
        return parseFileName(path, supportDoubleExtension).map(FileNameInfo::getName).orElse(null);
    }

    /**
     * Returns the absolute and normalized form of the path. Links are not
     * resolved and the file does not need to exist.
     *
     * @param workingPath path to normalize
     * @return Normalized path, null if the path is null
     */
    public static Path normalizePath(Path workingPath) {
        return workingPath == null ? null : workingPath.toAbsolutePath().normalize();
    }

    /**
     * Loads application properties from the given file and stores the version
     * found in the first comment line.
     *
     * @param configFile file loaded
     * @param properties properties container to fill
     * @return loaded application properties
     */
    @SneakyThrows
    public static ApplicationProperties loadProperties(Path configFile, ApplicationProperties properties) throws IOException {
        LOG.debug("Loading properties from file {}", configFile.toAbsolutePath());
        Double profileVersion = null;
        try (BufferedReader reader = Files.newBufferedReader(configFile)) {
            // matches() needs the whole first line, so it must start with '#' and end right after
            // the third digit.
            Pattern versionRegex = Pattern.compile("#.*(\\d)\\.(\\d).(\\d)");
            String line = reader.readLine();
            if (line != null) {
                Matcher matcher = versionRegex.matcher(line);
                if (matcher.matches()) {
                    // The version becomes "major.minorPatch". For example, "#Exif Sorter 2.1.3"
                    // gives 2.13.
                    String version = matcher.group(1) + "." + matcher.group(2) + matcher.group(3);
                    profileVersion = Double.valueOf(version);
                }
            }
        }
        // The file is opened a second time so the properties are read from its start.
        try (InputStream is = Files.newInputStream(configFile)) {
            properties.load(is);
        }
        // This stays null when the first line holds no version.
        properties.setLoadedProfileVersion(profileVersion);
        return properties;
    }

    /**
     * Saves current application properties to the given file location.
     *
     * @param configFile           target file
     * @param applicationProperties properties to store
     */
    @SneakyThrows
    public static void storeProperties(Path configFile, ApplicationProperties applicationProperties) throws IOException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Storing properties in file {}", configFile.toAbsolutePath());
        }
        applicationProperties.removeInternalProperties();
        try (OutputStream os = Files.newOutputStream(configFile)) {
            // loadProperties looks for the version in the first comment line of this file.
            applicationProperties.store(os, "Exif Sorter " + AppConstants.VERSION);
        }

    }

    /**
     * Shows a file in the native file explorer application.
     * If the file doesn't exist, the action will fail. On Windows
     * a failing return code is ignored.
     *
     * @param file the file to show
     * @return CompletableFuture that gets completed when the command was executed
     * successfully or an Exception if the command exits with non-zero return code on
     * Linux or Mac.
     * @throws AppException if the command fails with exception
     */
    public static CompletableFuture<Void> revealInFileManager(Path file) {
        // The command runs asynchronously. A null file or any failure completes the future
        // exceptionally instead of throwing here.
        return CompletableFuture.runAsync(() -> {
            String path = Objects.requireNonNull(file, "File must be non null").toAbsolutePath().toString();
            File directory = file.toAbsolutePath().getParent().toFile();
            boolean linux = OperatingSystem.isCurrent(OperatingSystem.LINUX);
            boolean unixLike = linux || OperatingSystem.isCurrent(OperatingSystem.MACOS);
            String[] cmdArray = null;
            if (unixLike) {
                // Arguments are passed without a shell so the file name is never interpreted
                if (linux) {
                    cmdArray = new String[] {"dbus-send", "--print-reply", "--dest=org.freedesktop.FileManager1",
                            "/org/freedesktop/FileManager1", "org.freedesktop.FileManager1.ShowItems",
                            "array:string:file:" + path, "string:"};
                } else {
                    cmdArray = new String[] {"open", "-R", path};
                }
            } else {
                // Every system that is not detected as Linux or macOS uses explorer. "/select,"
                // and the quoted path are passed as one argument.
                cmdArray = new String[] {"explorer", "/select,\"" + path + "\""};
            }
            try {
                if (cmdArray != null) {
                    // The command runs in the file's parent directory.
                    Process process = Runtime.getRuntime().exec(cmdArray, null, directory);
                    int exitValue = process.waitFor();
                    // Only Linux and macOS treat a non-zero exit code as a failure.
                    if (exitValue != 0 && unixLike) {
                        throw new AppException(
                                "Execution of \"" + Arrays.stream(cmdArray).collect(Collectors.joining(" "))
                        + "\" failed with return code: " + exitValue);
                    }
                }
                return;
            } catch (RuntimeException e) {
                // Runtime exceptions, including the AppException above, pass through unchanged.
                // Checked exceptions are wrapped.
                throw e;
            } catch (Exception e) {
                throw new AppException(e.getMessage(), e);
            }
        });
    }

}
