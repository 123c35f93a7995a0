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
		// Height and width each fill the shared image tag and the video tag. The frame rate goes
		// through TagMapper.convert rather than being read as a number.
		builder
			.addNumberMapping(5, ElreBexTag.IMAGE_HEIGHT,
					VideoTag.HEIGHT)
			.addNumberMapping(4, ElreBexTag.IMAGE_WIDTH,
					VideoTag.WIDTH)
			.addStrings(10, VideoTag.VIDEO_CODEC)
			.addConverted(14, VideoTag.FRAMES_PER_SECOND, TagMapper::convert);
	}
}
