/*
 * Maps the sound track directory of a QuickTime file: the sample rate goes as a number to the
 * samples-per-second tag, and the audio format goes as text to the audio codec tag.
 */
package elrebex.mapping.container.quicktime;

import com.drew.metadata.mov.media.QuickTimeSoundDirectory;

import elrebex.mapping.DirectoryTagMapper;
import elrebex.model.tag.VideoTag;
import elrebex.model.tags.GenericTagBuilder;

public final class QuickTimeSoundMapper extends DirectoryTagMapper<QuickTimeSoundDirectory> {
	public QuickTimeSoundMapper() {
		super(QuickTimeSoundDirectory.class);
	}

	@Override
	public void populate(GenericTagBuilder<QuickTimeSoundDirectory> builder) {
		builder
			.putDoubles(QuickTimeSoundDirectory.TAG_AUDIO_SAMPLE_RATE, VideoTag.SAMPLES_PER_SECOND)
			.putStringTags(QuickTimeSoundDirectory.TAG_AUDIO_FORMAT, VideoTag.AUDIO_CODEC);
	}
}
