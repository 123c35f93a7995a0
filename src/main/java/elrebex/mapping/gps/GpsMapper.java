package elrebex.mapping.gps;

import com.drew.metadata.exif.GpsDirectory;

import elrebex.mapping.ConvertingTagMapper;
import elrebex.model.GeoPoint;
import elrebex.model.tag.GpsTag;
import elrebex.model.tags.GpsTagBuilder;

/**
 * Maps GPS data from GpsDirectory instances, which contain the dedicated GPS data in the image.
 */
public class GpsMapper extends ConvertingTagMapper<GpsDirectory, GpsTagBuilder> {

    public GpsMapper() {
        super(GpsDirectory.class, GpsTagBuilder::of);
    }

    @Override
    public void populate(GpsTagBuilder builder) {
        // Only a location that the builder could resolve reaches this callback, and it is stored
        // as a latitude/longitude GeoPoint.
        builder.putGeoLocation((loc, b)
                -> b.accept(GpsTag.GEOCOORDINATES, new GeoPoint(loc.getLatitude(), loc.getLongitude())));
    }
}
