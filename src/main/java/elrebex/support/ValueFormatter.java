package elrebex.support;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.time.format.DateTimeFormatter;
import java.time.temporal.Temporal;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ValueFormatter {

  /**
   * Formatters are cached per locale and pattern; the concurrent maps let thumbnail and UI threads
   * share them.
   */
  private static final Map<Locale, Map<String, DateTimeFormatter>> DATE_FORMATTERS = new ConcurrentHashMap<>();
  /**
   * DecimalFormat is not thread-safe, so each call formats with a copy of the cached instance for
   * its pattern.
   */
  private static final Map<String, NumberFormat>                   NUMBER_FORMATS  = new ConcurrentHashMap<>();

  private ValueFormatter() {
  }

  /**
   * Drops all cached formatters, for example so that later calls pick up a changed default locale.
   */
  public static void clearCaches() {
    DATE_FORMATTERS.clear();
    NUMBER_FORMATS.clear();
  }

  public static String formatZeroPadded(int number, int padZeroes) {
    // A width below 1 yields plain digits; e.g. (7, 3) gives "007".
    return padZeroes < 1 ? String.valueOf(number): String.format("%0" + padZeroes + "d", number);
  }

  /** Formats a {@link Temporal java.time.temporal.Temporal} with the current
   * locale and the supplied pattern.
   *
   * @param date
   *          the {@link Temporal java.time.temporal.Temporal}
   * @param pattern
   *          the pattern
   * @return the formatted date/datetime */
  public static String formatTemporal(Temporal date, String pattern) {
    return formatTemporalWithLocale(date, pattern, Locale.getDefault());
  }

  /** Formats a {@link Temporal java.time.temporal.Temporal} with the given
   * locale (the current one if none is given) and the supplied pattern.
   *
   * @param date
   *          the {@link Temporal java.time.temporal.Temporal}
   * @param pattern
   *          the pattern
   * @param locale
   *          the locale
   * @return the formatted date/datetime */
  public static String formatTemporalWithLocale(Temporal date, String pattern, Locale locale) {
    CharSequence result = null;
    if (date != null && pattern != null) {
      Locale lc = locale == null ? Locale.getDefault(): locale;
      DateTimeFormatter formatter = DATE_FORMATTERS.computeIfAbsent(lc, l -> new ConcurrentHashMap<>())
          .computeIfAbsent(pattern, p -> DateTimeFormatter.ofPattern(p, lc));
      result = formatter.format(date);
    }
    return result == null ? null: result.toString();
  }

  public static String formatNumber(Number n, String pattern) {
    // Returns null when either argument is null, instead of throwing.
    return n == null || pattern == null ? null: ((NumberFormat) NUMBER_FORMATS.computeIfAbsent(pattern, DecimalFormat::new).clone()).format(n);
  }

  /**
   * The text of a tag value: a Temporal or a Number with a pattern is formatted with it (dates in
   * the given locale); anything else goes through String.valueOf.
   */
  public static String toText(Object value, String format, Locale locale) {
    if (format != null && value instanceof Temporal temporal) {
      return formatTemporalWithLocale(temporal, format, locale);
    }
    if (format != null && value instanceof Number number) {
      return formatNumber(number, format);
    }
    return String.valueOf(value);
  }

  /** The value as text, "" for null. */
  public static String toText(Object value) {
    return value == null ? "" : String.valueOf(value);
  }

  public static String orEmpty(String text) {
    return text == null ? "" : text;
  }
}
