/*
 * Maps the sound track directory of an MP4 file: the sample rate goes as a number to the
 * samples-per-second tag, and the audio format goes as text to the audio codec tag.
 */
package elrebex.mapping.container.mp4;

import com.drew.metadata.mp4.media.Mp4SoundDirectory;

import elrebex.mapping.DirectoryTagMapper;
import elrebex.model.tag.VideoTag;
import elrebex.model.tags.GenericTagBuilder;

public final class Mp4SoundMapper extends DirectoryTagMapper<Mp4SoundDirectory> {
	public Mp4SoundMapper() {
		super(Mp4SoundDirectory.class);
	}

	@Override
	public void populate(GenericTagBuilder<Mp4SoundDirectory> builder) {
		builder.putDoubles(Mp4SoundDirectory.TAG_AUDIO_SAMPLE_RATE,
				VideoTag.SAMPLES_PER_SECOND)
				.putStringTags(Mp4SoundDirectory.TAG_AUDIO_FORMAT, VideoTag.AUDIO_CODEC);
	}
}
