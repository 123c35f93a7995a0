/*
 * Declares which fields of an AVI metadata directory fill which application tags: the constructor
 * hands the directory class to the DirectoryTagMapper base, and populate chains one builder call
 * per source field.
 */
package elrebex.mapping.container;

import com.drew.metadata.avi.AviDirectory;

import elrebex.mapping.DirectoryTagMapper;
import elrebex.model.tag.ElreBexTag;
import elrebex.model.tag.VideoTag;
import elrebex.model.tags.GenericTagBuilder;

public final class AviMetadataMapper extends DirectoryTagMapper<AviDirectory> {
	public AviMetadataMapper() {
		super(AviDirectory.class);
	}

	@Override
	public void populate(GenericTagBuilder<AviDirectory> builder) {
		// Height and width each fill both the shared image tag and the video tag. The one original
		// date goes to both date tags through putEarliestDate. Duration is copied as text, not as
		// a number.
		builder
			.putIntegers(AviDirectory.TAG_HEIGHT, ElreBexTag.IMAGE_HEIGHT, VideoTag.HEIGHT)
			.putIntegers(AviDirectory.TAG_WIDTH, ElreBexTag.IMAGE_WIDTH, VideoTag.WIDTH)
			.putEarliestDate(AviDirectory.TAG_DATETIME_ORIGINAL,
					VideoTag.ORIGINAL_DATETIME, VideoTag.DIGITIZED_DATETIME)
			.putStringTags(AviDirectory.TAG_AUDIO_CODEC, VideoTag.AUDIO_CODEC)
			.putStringTags(AviDirectory.TAG_DURATION, VideoTag.DURATION)
			.putDoubles(AviDirectory.TAG_FRAMES_PER_SECOND, VideoTag.FRAMES_PER_SECOND)
			.putStringTags(AviDirectory.TAG_VIDEO_CODEC, VideoTag.VIDEO_CODEC)
			.putDoubles(AviDirectory.TAG_SAMPLES_PER_SECOND, VideoTag.SAMPLES_PER_SECOND);
	}
}
