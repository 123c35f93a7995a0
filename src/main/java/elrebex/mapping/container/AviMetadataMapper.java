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
			.addNumberMapping(7, ElreBexTag.IMAGE_HEIGHT, VideoTag.HEIGHT)
			.addNumberMapping(6, ElreBexTag.IMAGE_WIDTH, VideoTag.WIDTH)
			.addDates(320,
					VideoTag.ORIGINAL_DATETIME, VideoTag.DIGITIZED_DATETIME)
			.addStrings(5, VideoTag.AUDIO_CODEC)
			.addStrings(3, VideoTag.DURATION)
			.addNumbers(1, VideoTag.FRAMES_PER_SECOND)
			.addStrings(4, VideoTag.VIDEO_CODEC)
			.addNumbers(2, VideoTag.SAMPLES_PER_SECOND);
	}
}
