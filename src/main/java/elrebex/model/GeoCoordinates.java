package elrebex.model;

import elrebex.support.NumberUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * These formats use English symbols so that the decimal separator is always a dot, whatever the
 * default locale is. DecimalFormat is not thread-safe, so each call formats with its own copy.
 */
public interface GeoCoordinates {

  static final NumberFormat PRECISE_FORMAT = new DecimalFormat(
      "0.######",
      new DecimalFormatSymbols(Locale.ENGLISH));

  static final NumberFormat SHORT_FORMAT = new DecimalFormat(
      "0.##",
      new DecimalFormatSymbols(Locale.ENGLISH));

  double getLatitude();
  double getLongitude();

  default String formatLatitude() {
    return ((NumberFormat) PRECISE_FORMAT.clone()).format(getLatitude());
  }

  default String formatLongitude() {
    return ((NumberFormat) PRECISE_FORMAT.clone()).format(getLongitude());
  }

  default String formatLatitudeShort() {
    return ((NumberFormat) SHORT_FORMAT.clone()).format(NumberUtils.roundTwoDecimals(getLatitude()));
  }

  default String formatLongitudeShort() {
    return ((NumberFormat) SHORT_FORMAT.clone()).format(NumberUtils.roundTwoDecimals(getLongitude()));
  }

  default double distanceTo(double lat2, double lon2) {
    return haversineDistance(getLatitude(), getLongitude(), lat2, lon2);
  }

  /**
   * Computes the distance between this point and another. The implementation uses the Haversine
   * formula.
   *
   * @param lat1 latitude first coordinate
   * @param lon1 longitude first coordinate
   * @param lat2 latitude second coordinate
   * @param lon2 longitude second coordinate
   * @return distance in kilometers
   *
   */
  static double haversineDistance(double lat1, double lon1, double lat2, double lon2) {
    final int R = 6371;
    double dLat = Math.toRadians(lat2 - lat1);
    double dLon = Math.toRadians(lon2 - lon1);
    double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
        * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
    // Using atan2 keeps the result stable when the two points are nearly antipodal, where a is
    // close to 1.
    double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    return R * c;
  }
}
