package elrebex.mapping.container.quicktime;

import com.drew.metadata.mov.media.QuickTimeVideoDirectory;

import elrebex.mapping.DirectoryTagMapper;
import elrebex.mapping.TagMapper;
import elrebex.model.tag.ElreBexTag;
import elrebex.model.tag.VideoTag;
import elrebex.model.tags.GenericTagBuilder;

public final class QuickTimeVideoMapper extends DirectoryTagMapper<QuickTimeVideoDirectory> {
	public QuickTimeVideoMapper() {
		super(QuickTimeVideoDirectory.class);
	}

	@Override
	public void populate(GenericTagBuilder<QuickTimeVideoDirectory> builder) {
		// Height and width each fill the shared image tag and the video tag. The frame rate is
		// read as a number and rounded by TagMapper.roundToTwoDecimals.
		builder
			.putIntegers(QuickTimeVideoDirectory.TAG_HEIGHT, ElreBexTag.IMAGE_HEIGHT,
					VideoTag.HEIGHT)
			.putIntegers(QuickTimeVideoDirectory.TAG_WIDTH, ElreBexTag.IMAGE_WIDTH,
					VideoTag.WIDTH)
			.putStringTags(QuickTimeVideoDirectory.TAG_COMPRESSION_TYPE, VideoTag.VIDEO_CODEC)
			.putDoubleAs(QuickTimeVideoDirectory.TAG_FRAME_RATE, VideoTag.FRAMES_PER_SECOND, TagMapper::roundToTwoDecimals);
	}
}
