/*
 * Tags of the VIDEO group; the four constants built from a SharedTag copy its values and keep it
 * as base tag, so they share roots and message keys with the matching ExifTag constants.
 */
package elrebex.model.tag;

public enum VideoTag implements Tag {
	/**
	 * Example: HEIGHT copies name "height", display name "Height", a null format and enabled
	 * false.
	 */
	HEIGHT(SharedTag.HEIGHT),
	WIDTH(SharedTag.WIDTH),
	FRAMES_PER_SECOND("fps"),
	DURATION("duration"),
	VIDEO_CODEC("video_codec"),
	AUDIO_CODEC("audio_codec"),
	SAMPLES_PER_SECOND("sps"),
	
	ORIGINAL_DATETIME(SharedTag.ORIGINAL_DATETIME),
	DIGITIZED_DATETIME(SharedTag.DIGITIZED_DATETIME),
	;
	
	
	private final String name;
	private Tag  baseTag;
	private final String displayName;
	private final boolean enabled;
	private final String format;
	
	
	/**
	 * Name-only constants are enabled, with no display name or format.
	 */
	private VideoTag(String name){
		this(name, null, true, null);
	}

	private VideoTag(Tag baseTag) {
		this(baseTag.getName(), baseTag.getDisplayName(), baseTag.isEnabled(), baseTag.getFormat());
		this.baseTag = baseTag;
	}
	
	private VideoTag(	String name, String displayName, boolean enabled, String format) {
		this.name = name;
		this.displayName = displayName;
		this.enabled = enabled;
		this.format = format;
	}
	
	
	@Override
	public TagGroup getGroup() {
		return TagGroup.VIDEO;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}
	
	@Override
	public String getFormat() {
		return format;
	}
	
	
	@Override
	public Tag getBaseTag() {
		return baseTag;
	}

}
