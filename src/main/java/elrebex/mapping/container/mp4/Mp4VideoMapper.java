package elrebex.mapping.container.mp4;

import com.drew.metadata.mp4.media.Mp4VideoDirectory;

import elrebex.mapping.DirectoryTagMapper;
import elrebex.mapping.TagMapper;
import elrebex.model.tag.ElreBexTag;
import elrebex.model.tag.VideoTag;
import elrebex.model.tags.GenericTagBuilder;

public final class Mp4VideoMapper extends DirectoryTagMapper<Mp4VideoDirectory> {
	public Mp4VideoMapper() {
		super(Mp4VideoDirectory.class);
	}

	@Override
	public void populate(GenericTagBuilder<Mp4VideoDirectory> builder) {
		// Height and width each fill both the shared image tag and the video tag. The frame rate
		// is read as a number and rounded by TagMapper.roundToTwoDecimals.
		builder
			.putIntegers(Mp4VideoDirectory.TAG_HEIGHT, ElreBexTag.IMAGE_HEIGHT, VideoTag.HEIGHT)
			.putIntegers(Mp4VideoDirectory.TAG_WIDTH, ElreBexTag.IMAGE_WIDTH, VideoTag.WIDTH)
			.putStringTags(Mp4VideoDirectory.TAG_COMPRESSION_TYPE, VideoTag.VIDEO_CODEC)
			.putDoubleAs(Mp4VideoDirectory.TAG_FRAME_RATE, VideoTag.FRAMES_PER_SECOND, TagMapper::roundToTwoDecimals);
	}
}
