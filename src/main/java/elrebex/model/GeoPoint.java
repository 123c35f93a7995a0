package elrebex.model;

import elrebex.model.tag.GpsTag;
import elrebex.model.tag.Tag;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A position in decimal degrees. Its text form "lat,lon" is the value shown for the coordinates and
 * the query of the map link; the tags linked to it read their text through getValue.
 */
public record GeoPoint(double latitude, double longitude) implements GeoCoordinates {

  /**
   * Signed decimal degrees of latitude then longitude at the start of an ISO 6709 string; what
   * follows (altitude, reference system, the closing "/") is ignored.
   */
  private static final Pattern ISO_6709 = Pattern.compile("^([+-]\\d{1,2}(?:\\.\\d+)?)([+-]\\d{1,3}(?:\\.\\d+)?)");

  /**
   * Parses ISO 6709 text such as "+48.8577+002.2950+035.000/"; empty when it does not start with
   * a latitude and a longitude in degrees.
   */
  public static Optional<GeoPoint> parse(String iso6709) {
    // Null reads as empty text and cannot match. Leading and trailing whitespace is stripped
    // before matching.
    Matcher matcher = ISO_6709.matcher(iso6709 == null ? "" : iso6709.strip());
    // lookingAt anchors at the start but, unlike matches, accepts trailing text. For
    // "+48.8577+002.2950+035.000/" group 1 is "+48.8577" and group 2 is "+002.2950". The pattern
    // requires a sign on both values.
    return matcher.lookingAt()
        ? Optional.of(new GeoPoint(Double.parseDouble(matcher.group(1)), Double.parseDouble(matcher.group(2))))
        : Optional.empty();
  }

  @Override
  public double getLatitude() {
    return latitude;
  }

  @Override
  public double getLongitude() {
    return longitude;
  }

  /**
   * The value of a tag derived from the coordinates: the plain tags are precise, the "2" tags
   * short.
   */
  public Object getValue(Tag tag) {
    if (tag == GpsTag.LATITUDE) {
      return formatLatitude();
    } else if (tag == GpsTag.LATITUDE2) {
      return formatLatitudeShort();
    } else if (tag == GpsTag.LONGITUDE) {
      return formatLongitude();
    } else if (tag == GpsTag.LONGITUDE2) {
      return formatLongitudeShort();
    } else if (tag == GpsTag.GEOCOORDINATES2) {
      return formatLatitudeShort() + "," + formatLongitudeShort();
    }
    // Any other tag, including null, gets the precise "lat,lon" form.
    return toString();
  }

  @Override
  public String toString() {
    return formatLatitude() + "," + formatLongitude();
  }
}
