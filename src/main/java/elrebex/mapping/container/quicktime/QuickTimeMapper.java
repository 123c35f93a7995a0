package elrebex.mapping.container.quicktime;

import com.drew.metadata.mov.QuickTimeDirectory;

import elrebex.mapping.DirectoryTagMapper;
import elrebex.mapping.TagMapper;
import elrebex.model.tag.VideoTag;
import elrebex.model.tags.GenericTagBuilder;

public final class QuickTimeMapper extends DirectoryTagMapper<QuickTimeDirectory> {

	public QuickTimeMapper() {
		super(QuickTimeDirectory.class);
	}

	@Override
	public void populate(GenericTagBuilder<QuickTimeDirectory> builder) {
		// Uses the same tag ids and date check as the MP4 metadata mapper, applied to the
		// QuickTime directory.
		builder
			.putDateIf(QuickTimeDirectory.TAG_CREATION_TIME,
					TagMapper::isValidTimestamp,
					VideoTag.ORIGINAL_DATETIME, VideoTag.DIGITIZED_DATETIME)
			.putStringTags(QuickTimeDirectory.TAG_DURATION, VideoTag.DURATION)
		;
	}

}
