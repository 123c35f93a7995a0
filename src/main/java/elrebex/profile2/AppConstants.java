package elrebex.profile2;

import elrebex.exception.AppException;
import elrebex.model.tag.ElreBexTag;
import elrebex.model.tag.ExifTag;
import elrebex.model.tag.SharedTag;
import elrebex.model.tag.Tag;
import elrebex.model.tag.XmpTag;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.Year;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AppConstants {

  private static final Logger LOG = LoggerFactory.getLogger(AppConstants.class);

  public static final double VERSION_NUMBER;

  /**
   * The current version.
   */
  public static final String VERSION;

  public static final String COPYRIGHT;

  private static final int START_YEAR = 2003;

  private static final int BUILD_YEAR;

  static {
    // The resource is looked up at the class path root, and try-with-resources closes the stream
    // after loading.
    try (InputStream inputStream = AppConstants.class.getResourceAsStream(
        "/program.properties")) {
      final Properties properties = new Properties();
      properties.load(inputStream);
      final String version = properties.getProperty("version");
      final String buildTimestamp = properties.getProperty("buildTimestamp");
      // VERSION holds the sanitized text, but VERSION_NUMBER is parsed from the raw text, so a
      // version with a dollar sign shows as DEV and its number is 0 unless it still starts with
      // digit.digit.digit.
      VERSION = sanitizeVersion(version);
      VERSION_NUMBER = parseVersion(version);
      BUILD_YEAR = parseYear(buildTimestamp);
      // Joins the start year, a spaced dash and the build year into one string.
      COPYRIGHT = START_YEAR + " - " + BUILD_YEAR;

    } catch (IOException e) {
      LOG.error(e.getMessage(), e);
      // Rethrown unchecked, so the first use of this class fails with ExceptionInInitializerError
      // and later uses fail with NoClassDefFoundError.
      throw new AppException(e.getMessage(), e);
    }
  }

  public static final String PROFILE_DIRECTORY_NAME = ".acmeexifsorter";
  public static final String APP_NAME = "Exif Sorter";
  public static final int RELEASE_YEAR = 2000;
  /**
   * author website.
   */
  public static final String WEBSITE_URL = "https://www.acme.example";
  /**
   * Program's author name.
   */
  public static final String AUTHOR = "Jane Doe";
  /**
   * Uri to check for available new versions.
   */
  public static final String UPDATE_CHECK_URL = "https://www.acme.example/updatecheck.php?prog_id=9";
  /**
   * Has one %s slot for a path segment.
   */
  public static final String CONTACT_URL_FORMAT = "https://acme.example/%s/kontakt/";
  /**
   * Map service Url.
   */
  public static final String MAP_URL_FORMAT = "https://www.google.com/maps/search/?api=1&query=%s";
  /**
   * Read once at class initialization, so later changes to the user.home property are not seen.
   */
  public static final String USER_HOME =
      System.getProperty("user.home");
  /**
   * The configuration file name.
   */
  public static final String CONFIG_FILE_NAME = "elrebex.conf";
  public static final String PROFILES_FILE_NAME = "profiles.xml";
  public static final String LOG_FILE_NAME = "elrebex.log";
  public static final String LINE_SEPARATOR = System.lineSeparator();
  /**
   * Where the separator is a backslash this holds two backslashes; a forward slash is kept as is.
   */
  public static final String FILE_SEPARATOR_ESCAPED = escapeBackslashes(File.separator);
  /**
   * The directory the JVM started in; APP_DIRECTORY and RESOURCES below are this same path.
   */
  public static final Path WORKING_DIRECTORY = Paths.get(System.getProperty("user.dir"));
  /**
   * The installation directory: the program is started from there.
   */
  public static final Path APP_DIRECTORY = WORKING_DIRECTORY;
  /**
   * Holds the documents opened from the help menu (doc/faq.html, doc/Changelog.html).
   */
  public static final Path RESOURCES = APP_DIRECTORY;
  /**
   * What the %dir% placeholder expands to.
   */
  public static final String DIRECTORY_SEPARATOR = File.separator;
  /**
   * Same value as DIRECTORY_SEPARATOR under a second name.
   */
  public static final String SEPARATOR = DIRECTORY_SEPARATOR;
  /**
   * Profile version assumed when the configuration file names none: the current profile format.
   */
  public static final double DEFAULT_PROFILE_VERSION = 2.6;

  /**
   * Yes/no keys store the YES and NO strings below; ColumnSettings treats any value other than YES
   * as off.
   */
  public static final String PROP_VERSION_CHECK = "versioncheck";
  /**
   * Use the proxy for connections.
   */
  public static final String PROP_USE_PROXY = "useproxy";
  /**
   * The name of the proxy host.
   */
  public static final String PROP_PROXY_HOST = "proxyhost";
  public static final String PROP_PROXY_PORT = "proxyport";
  /**
   * Text value of the language setting in the options dialog.
   */
  public static final String PROP_LANGUAGE = "language";
  /**
   * Usage action if no Exif-date is available.
   */
  public static final String PROP_NO_EXIF_DATE = "noexifdate";
  /**
   * Keys for the window size and position.
   */
  public static final String PROP_WIDTH = "width";
  public static final String PROP_HEIGHT = "height";
  public static final String PROP_TOP = "top";
  public static final String PROP_LEFT = "left";
  public static final String PROP_REMEMBER_POSITION = "rememberposition";
  /**
   * Load the fist profile in list on program startup.
   */
  public static final String PROP_LOAD_DEFAULT_PROFILE = "loaddefaultprofile";
  /**
   * List of column identifiers to be shown in the main table view.
   */
  public static final String PROP_COLUMNS = "columns";
  /**
   * Version of the loaded profiles.
   */
  public static final String PROP_LOADED_PROFILE_VERSION = "int_loaded_profile_version";
  /**
   * Date is formatted using either system language (true) or selected language (false) in
   * configuration.
   */
  public static final String PROP_FORMAT_DATE_WITH_SYSTEM_LANGUAGE = "formatdatewithsystemlanguage";

  public static final String PROP_LATEST_VERSION = "latestversion";

  public static final String YES = "yes";
  public static final String NO = "no";
  public static final String DIR_PLACEHOLDER = "%dir%";
  /**
   * With %dir% expanding to the file separator, this nests year, month and day directories.
   */
  public static final String DIR_PATTERN =
      "%year%" + DIR_PLACEHOLDER + "%month%" + DIR_PLACEHOLDER + "%day%";
  /**
   * Year, month and day run together, then an underscore, then hour and minute.
   */
  public static final String FILE_NAME_PATTERN = "%year%%month%%day%_%hour%%minute%";
  /**
   * Copied into a LinkedList so the list can grow or shrink, unlike the fixed-size view from
   * Arrays.asList.
   */
  private static final List<Tag> DEFAULT_TAGS = new LinkedList<>(
      Arrays.asList(ElreBexTag.FILE_NAME, ElreBexTag.NEW_FILE_NAME,
          ElreBexTag.NEW_DIRECTORY, SharedTag.ORIGINAL_DATETIME,
          ExifTag.EXPOSUERE_TIME, ExifTag.APERTURE, ExifTag.ISO_SPEED_RATING,
          ElreBexTag.IMAGE_WIDTH, ElreBexTag.IMAGE_HEIGHT,
          XmpTag.RATING
      )
  );

  private AppConstants() {
  }

  /**
   * Builds a new map on each call, keyed by language code, with a list of names as each value.
   */
  public static Map<String, List<String>> getLanguageNames() {
    final Map<String, List<String>> languageNames = new HashMap<>();
    languageNames.put("ca", Arrays.asList("Alex Example"));
    languageNames.put("it", Arrays.asList("A.B:"));
    languageNames.put("el", Arrays.asList("Sam Sample"));
    return languageNames;
  }

  /**
   * Returns the shared list itself, so a caller's changes are seen by every later caller.
   */
  public static List<Tag> getDefaultTags() {
    return DEFAULT_TAGS;
  }

  protected static int parseYear(String buildTimestamp) {
    final int year;
    try {
      year = LocalDateTime.parse(buildTimestamp, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
          .getYear();
    } catch (DateTimeParseException e) {
      return Year.now().getValue();
    }
    return year;
  }

  /**
   * Takes three single digits separated by dots at the start and joins them as a.bc. A first or
   * second part of two digits fails the match and gives 0, and a longer third part keeps only its
   * first digit.
   */
  protected static double parseVersion(final String version) {
    double ver = 0;
    final Pattern pattern = Pattern.compile("(\\d)\\.(\\d)\\.(\\d).*+");
    final Matcher matcher = pattern.matcher(version);
    if (matcher.matches()) {
      ver = Double.parseDouble(
          new StringBuilder(matcher.group(1)).append(".")
              .append(matcher.group(2)).append(matcher.group(3)).toString()
      );
    }
    return ver;
  }

  /**
   * Any text containing a dollar sign becomes DEV; other text is returned unchanged.
   */
  protected static String sanitizeVersion(String version) {
    if (version.contains("$")) {
      version = "DEV";
    }
    return version;
  }

  /**
   * Doubles each backslash; text without one is returned as is.
   */
  protected static String escapeBackslashes(String str) {
    return str.replace("\\", "\\\\");
  }
}
