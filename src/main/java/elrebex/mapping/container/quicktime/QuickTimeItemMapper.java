/*
 * Maps the QuickTime metadata directory: its creation date goes to both date tags, and its ISO
 * 6709 location text goes to the geocoordinates tag as a point.
 */
package elrebex.mapping.container.quicktime;

import com.drew.metadata.mov.metadata.QuickTimeMetadataDirectory;

import elrebex.mapping.DirectoryTagMapper;
import elrebex.model.GeoPoint;
import elrebex.model.tag.GpsTag;
import elrebex.model.tag.VideoTag;
import elrebex.model.tags.GenericTagBuilder;

public final class QuickTimeItemMapper extends DirectoryTagMapper<QuickTimeMetadataDirectory> {

	public QuickTimeItemMapper() {
		super(QuickTimeMetadataDirectory.class);
	}

	@Override
	public void populate(GenericTagBuilder<QuickTimeMetadataDirectory> builder) {
		// GeoPoint.parse returns an Optional, so location text it cannot parse is passed on as
		// null rather than as a point.
		builder
			.putEarliestDate(QuickTimeMetadataDirectory.TAG_CREATION_DATE,
					VideoTag.ORIGINAL_DATETIME, VideoTag.DIGITIZED_DATETIME)
			.putStringAs(QuickTimeMetadataDirectory.TAG_LOCATION_ISO6709, GpsTag.GEOCOORDINATES,
					value -> GeoPoint.parse(value).orElse(null))

		;
	}

}
