package elrebex.mapping.container.mp4;

import com.drew.metadata.mp4.Mp4Directory;

import elrebex.mapping.DirectoryTagMapper;
import elrebex.mapping.TagMapper;
import elrebex.model.GeoPoint;
import elrebex.model.tag.GpsTag;
import elrebex.model.tag.VideoTag;
import elrebex.model.tags.GenericTagBuilder;

public final class Mp4MetadataMapper extends DirectoryTagMapper<Mp4Directory> {
	public Mp4MetadataMapper() {
		super(Mp4Directory.class);
	}

	@Override
	public void populate(GenericTagBuilder<Mp4Directory> builder) {
		// Tag 256 fills both date tags unless TagMapper.isValidTimestamp rejects it. The two source
		// tags 8193 and 8194 are combined into one GeoPoint.
		builder
			.putDateIf(Mp4Directory.TAG_CREATION_TIME,
					TagMapper::isValidTimestamp,
					VideoTag.ORIGINAL_DATETIME, VideoTag.DIGITIZED_DATETIME)
			.putStringTags(Mp4Directory.TAG_DURATION, VideoTag.DURATION)
			.putCombinedDoubles(Mp4Directory.TAG_LATITUDE, Mp4Directory.TAG_LONGITUDE,
					GpsTag.GEOCOORDINATES,
					GeoPoint::new)
		;
	}
}
