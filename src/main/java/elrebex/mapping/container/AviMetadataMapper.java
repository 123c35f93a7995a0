package elrebex.mapping.container;

import com.drew.metadata.avi.AviDirectory;

import elrebex.mapping.DirectoryTagMapper;
import elrebex.model.tag.ElreBexTag;
import elrebex.model.tag.VideoTag;
import elrebex.model.tags.GenericTagBuilder;

/**
 * Feeds AVI values into the same VideoTag targets that the MP4 and QuickTime mappers use.
 */
public final class AviMetadataMapper extends DirectoryTagMapper<AviDirectory> {
	public AviMetadataMapper() {
		super(AviDirectory.class);
	}

	@Override
	public void populate(GenericTagBuilder<AviDirectory> builder) {
		// Tags 7 and 6 each fill both the shared image tag and the video tag, and tag 320 fills
		// both the original and the digitized date.
		builder
			.putIntegers(7, ElreBexTag.IMAGE_HEIGHT, VideoTag.HEIGHT)
			.putIntegers(6, ElreBexTag.IMAGE_WIDTH, VideoTag.WIDTH)
			.putEarliestDate(320,
					VideoTag.ORIGINAL_DATETIME, VideoTag.DIGITIZED_DATETIME)
			.putStringTags(5, VideoTag.AUDIO_CODEC)
			.putStringTags(3, VideoTag.DURATION)
			.putDoubles(1, VideoTag.FRAMES_PER_SECOND)
			.putStringTags(4, VideoTag.VIDEO_CODEC)
			.putDoubles(2, VideoTag.SAMPLES_PER_SECOND);
	}
}
