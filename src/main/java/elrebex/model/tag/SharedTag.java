/*
 * Date-part and dimension tags common to several groups, listed under TagGroup.SHARED, which
 * rawTags skips, so they surface only as roots of EXIF and video constants. Each holds a
 * placeholder name, an optional display name, an enabled flag and a date pattern that
 * toPlaceholder can append.
 */
package elrebex.model.tag;

public enum SharedTag implements Tag {

	/**
	 * Constants qualify the pattern fields with the class name: unqualified, they would be illegal
	 * forward references, and as compile-time constants their values are inlined rather than read
	 * as null.
	 */
	ORIGINAL_YEAR("year", SharedTag.YEAR_FORMAT), ORIGINAL_MONTH("month", SharedTag.MONTH_FORMAT),
	ORIGINAL_MONTH_NAME("month_name", SharedTag.MONTH_NAME_FORMAT), ORIGINAL_DAY("day", SharedTag.DAY_FORMAT),
	ORIGINAL_DAY_NAME("day_name", SharedTag.DAY_NAME_FORMAT), ORIGINAL_DAY_NAME_SHORT("day_name_short", SharedTag.DAY_NAME_SHORT_FORMAT),
	ORIGINAL_HOUR("hour", SharedTag.HOUR_FORMAT), 
	ORIGINAL_MINUTE("minute", SharedTag.MINUTE_FORMAT), 
	ORIGINAL_SECOND("second", SharedTag.SECOND_FORMAT), 
	ORIGINAL_WEEK("week", SharedTag.WEEK_FORMAT),
	/**
	 * Only the two datetime constants pass enabled true; every other constant reaches the
	 * four-argument constructor with false.
	 */
	ORIGINAL_DATETIME("datetime", "DateTimeOriginal", true, SharedTag.DATETIME_FORMAT),

	DIGITIZED_YEAR("year_digitized", SharedTag.YEAR_FORMAT), 
	DIGITIZED_MONTH("month_digitized", SharedTag.MONTH_FORMAT),
	DIGITIZED_MONTH_NAME("month_name_digitized", SharedTag.MONTH_NAME_FORMAT), 
	DIGITIZED_DAY("day_digitized", SharedTag.DAY_FORMAT),
	DIGITIZED_DAY_NAME("day_name_digitized", SharedTag.DAY_NAME_FORMAT), 
	DIGITIZED_DAY_NAME_SHORT("day_name_short_digitized", SharedTag.DAY_NAME_SHORT_FORMAT),
	DIGITIZED_HOUR("hour_digitized", SharedTag.HOUR_FORMAT), 
	DIGITIZED_MINUTE("minute_digitized", SharedTag.MINUTE_FORMAT),
	DIGITIZED_SECOND("second_digitized", SharedTag.SECOND_FORMAT), 
	DIGITIZED_WEEK("week_digitized", SharedTag.WEEK_FORMAT),
	DIGITIZED_DATETIME("datetime_digitized", "DateTimeDigitized", true, SharedTag.DATETIME_FORMAT),
	
	/**
	 * The cast selects the three-argument String constructor, giving a display name, a null format
	 * and enabled false.
	 */
	HEIGHT ("height", "Height", (String) null),
	WIDTH("width", "Width", (String) null),
	
	
	;

	private final String name;
	private final String format;
	private final String displayName;
	private final boolean enabled;
	private Tag baseTag;

	/**
	 * Date pattern letters; for example, toPlaceholder(getFormat()) on ORIGINAL_DATETIME yields
	 * "%{datetime:yyyy-MM-dd HH:mm:ss}".
	 */
	private final static String YEAR_FORMAT = "yyyy";
	private final static String MONTH_FORMAT = "MM";
	private final static String MONTH_NAME_FORMAT = "MMMM";
	private final static String DAY_FORMAT = "dd";
	private final static String DAY_NAME_FORMAT = "EEEE";
	private final static String DAY_NAME_SHORT_FORMAT = "EEE";
	private final static String HOUR_FORMAT = "HH";
	private final static String MINUTE_FORMAT = "mm";
	private final static String SECOND_FORMAT = "ss";
	private final static String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private final static String WEEK_FORMAT = "ww";

	private SharedTag(String name) {
		this(name, null);
	}

	private SharedTag(String name, String format) {
		this(name,null, format);
	}
	
	private SharedTag(String name,String displayName, String format) {
		this(name, displayName, false, format);
	}
	
	
	private SharedTag(Tag baseTag) {
		this(baseTag.getName(), baseTag.getDisplayName(), baseTag.isEnabled(), baseTag.getFormat());
		this.baseTag = baseTag;
	}

	private SharedTag(String name,String displayName,
			boolean enabled, String format) {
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
	public TagGroup getGroup() {
		return TagGroup.SHARED;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	@Override
	public String getFormat() {
		return format;
	}

	/**
	 * This is separate from Tag.getBaseTag, whose default null applies here, so each SharedTag is
	 * its own root and uses its own message key, such as "tags.shared.year".
	 */
	public Tag getBaseTag2() {
		return baseTag;
	}
}
