/*
 * Tags of the EXIF group, built either from a SharedTag or from their own name, optional display
 * name and enabled flag. Constants built from a SharedTag copy its name, display name, enabled
 * flag and date format, and keep it as base tag. As a result getRootTag returns the SharedTag and
 * getMessageKey uses its key, and TagGroup collapses such constants and the matching VideoTag ones
 * onto the same root.
 */
package elrebex.model.tag;

/**
 * Tags of the EXIF group.
 */
public enum ExifTag implements Tag{
	/**
	 * Example: ORIGINAL_YEAR copies name "year", format "yyyy" and enabled false from
	 * SharedTag.ORIGINAL_YEAR, and its message key resolves through the base as
	 * "tags.shared.year".
	 */
	ORIGINAL_YEAR(SharedTag.ORIGINAL_YEAR), 
	ORIGINAL_MONTH(SharedTag.ORIGINAL_MONTH),
	ORIGINAL_MONTH_NAME(SharedTag.ORIGINAL_MONTH_NAME),
	ORIGINAL_DAY(SharedTag.ORIGINAL_DAY),
	ORIGINAL_DAY_NAME(SharedTag.ORIGINAL_DAY_NAME),
	ORIGINAL_DAY_NAME_SHORT(SharedTag.ORIGINAL_DAY_NAME_SHORT), 
	ORIGINAL_HOUR(SharedTag.ORIGINAL_HOUR), 
	ORIGINAL_MINUTE(SharedTag.ORIGINAL_MINUTE), 
	ORIGINAL_SECOND(SharedTag.ORIGINAL_SECOND), 
	ORIGINAL_WEEK(SharedTag.ORIGINAL_WEEK), 
	ORIGINAL_DATETIME(SharedTag.ORIGINAL_DATETIME), 
	
	DIGITIZED_YEAR(SharedTag.DIGITIZED_YEAR), 
	DIGITIZED_MONTH(SharedTag.DIGITIZED_MONTH), 
	DIGITIZED_MONTH_NAME(SharedTag.DIGITIZED_MONTH_NAME), 
	DIGITIZED_DAY(SharedTag.DIGITIZED_DAY),
	DIGITIZED_DAY_NAME(SharedTag.DIGITIZED_DAY_NAME), 
	DIGITIZED_DAY_NAME_SHORT(SharedTag.DIGITIZED_DAY_NAME_SHORT), 
	DIGITIZED_HOUR(SharedTag.DIGITIZED_HOUR), 
	DIGITIZED_MINUTE(SharedTag.DIGITIZED_MINUTE),
	DIGITIZED_SECOND(SharedTag.DIGITIZED_SECOND), 
	DIGITIZED_WEEK(SharedTag.DIGITIZED_WEEK), 
	DIGITIZED_DATETIME(SharedTag.DIGITIZED_DATETIME), 
	

	/**
	 * HEIGHT and WIDTH copy a display name but get a null format and enabled false from their
	 * SharedTag.
	 */
	HEIGHT(SharedTag.HEIGHT),
	WIDTH(SharedTag.WIDTH),
	
	ORIENTATION("orientation", "Orientation"),
	Y_RESOLUTION("yresolution", "YResolution"),
	X_RESOLUTION("xresolution", "XResolution"),
	
	MAKE("make", "Make"),
	MODEL("model", "Model"),
	SOFTWARE("software","Software"),
	COPYRIGHT("copyright","Copyright"),
	ARTIST("artist", "Artist"),
	
	APERTURE("aperture", "Aperture"),
	MAX_APERTURE("maxaperture", "MaxAperture"),
	/**
	 * Without a display name this constant is enabled but excluded from TagGroup.displayableTags.
	 */
	FLASH_USED("flash"),
	EXIF_VERSION("version", "ExifVersion"),
	FOCAL_LENGTH("focallength", "FocalLength"),
	FOCAL_LENGTH_35MM("focallength35mm", "FocalLength35mm"),
	FNUMBER("fnumber", "FNumber"),
	ISO_SPEED_RATING("isospeedratings", "ISOSpeedRatings"),
	SHUTTERSPEED("shutterspeed","ShutterSpeed"),
	BRIGHTNESS("brightness", "Brightness"),
	SATURATION("saturation", "Saturation"),
	SHARPNESS("sharpness", "Sharpness"),
	CONTRAST("contrast", "Contrast"),
	
	EXPOSUERE_TIME("exposuretime", "ExposureTime"),
	EXPOSUERE_TIME_SEC("exposuretimesec", "ExposureTimeSec"),
	EXPOSURE_BIAS("exposurebias", "ExposureBias"),
	EXPOSURE_MODE("exposuremode", "ExposureMode"),
	EXPOSURE_PROGRAM("exposureprogram", "ExposureProgram"),

	DIGITAL_ZOOM_RATIO("digitalzoomratio", "DigitalZoomRatio"),
	
	
	COMMENT("comment", "Comment"),
	DESCRIPTION("description", "Description"),
	LENS("lens", "Lens"),
	WHITE_POINT("whitepoint", "WhitePoint"),
	COLOR_TEMPERATURE("colortemperature", "ColorTemperature"),

	IMAGE_STABILIZATION("imagestabilization", "ImageStabilization"),
	FOCUS_MODE("focusmode", "FocusMode"),
	SUBJECT_DISTANCE("subjectdistance", "SubjectDistance"),
	;
	private final String name;
	private final boolean enabled;
	private final String format;
	private final String displayName;
	/**
	 * Not final because only the SharedTag constructor sets it, after the delegating this(...)
	 * call; for other constants it stays null.
	 */
	private Tag baseTag;

	/**
	 * Every String-based constructor ends in the four-argument one with a null format; the one-
	 * and two-argument forms default enabled to true.
	 */
	private ExifTag(String name) {
		this(name, true);
	}

	private ExifTag(String name, String displayName) {
		this(name,displayName, true);
	
	}
	
	private ExifTag(String name, boolean enabled) {
		this(name, null, enabled, null);
	}
	private ExifTag(String name, String displayName, boolean enabled) {
		this(name, displayName, enabled, null);
	}
	
	/**
	 * Requires a non-null base tag, whose getters are called before the field is assigned.
	 */
	private ExifTag(Tag baseTag) {
		this(baseTag.getName(), baseTag.getDisplayName(), baseTag.isEnabled(), baseTag.getFormat());
		this.baseTag = baseTag;
	}
	
	private ExifTag(String name, String displayName, boolean enabled, String format) {
		this.name = name;
		this.displayName = displayName;
		this.enabled = enabled;
		this.format = format;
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
	public String getFormat() {
		return format;
	}
	@Override
	public boolean isEnabled() {
		return enabled;
	}
	@Override
	public TagGroup getGroup() {
		return TagGroup.EXIF;
	}
	
	/**
	 * Returns null for constants built from a name, making them their own root.
	 */
	@Override
	public Tag getBaseTag() {
		return baseTag;
	}
	

}
