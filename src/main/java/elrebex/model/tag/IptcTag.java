package elrebex.model.tag;

/**
 * Tags of the IPTC group, each always enabled.
 */
public enum IptcTag implements Tag {
	/**
	 * Describes the category (or broad topic, such as Sport or Fashion) of a news
	 * shot using a predefined list of three-character codes.
	 */
	CATEGORY("category", "Category"),

	CAPTION("caption", "Caption"),
	/**
	 * The city-level region common name for a location that the subject is related
	 * to.
	 */

	CITY("city", "City"),

	BY_LINE("byline", "Byline"),

	BY_LINE_TITLE("bylinetitle", "BylineTitle"),

	/**
	 * A notice indicating the copyright ownership of the object data.
	 */
	COPYRIGHT_NOTICE("copyrightnotice", "CopyrightNotice"),

	COUNTRY_OR_PRIMARY_LOCATION("country", "CountryOrPrimaryLocation"),

	CREDIT("credit", "Credit"),

	DATE_CREATED("datecreated", "DateCreated"),

	HEADLINE("headline", "Headline"),
	KEYWORDS("keywords", "Keywords"),

	/**
	 * Without a display name this tag does not appear among displayable tags.
	 */
	OBJECT_NAME("objectname"),

	SOURCE("source", "Source"),

	TIME_CREATED("timecreated", "TimeCreated"),

	/**
	 * The name "transmissionrefence" is matched literally by tagsFromNames, so changing its
	 * spelling breaks stored tag lists.
	 */
	ORIGINAL_TRANSMISSION_REFERENCE("transmissionrefence", "OriginalTransmissionReference"),

	ORIGINATING_PROGRAM("originatingprogram", "OriginatingProgram"),

	PROVINCE_OR_STATE("provinceorstate", "ProvinceOrState"),

	RECORD_VERSION("recordversion", "RecordVersion"),

	RELEASE_DATE("releasedate", "ReleaseDate"),

	RELEASE_TIME("releasetime", "ReleaseTime"),

	WRITER("writer", "Writer");

	private final String name;
	private final String displayName;

	/**
	 * Tags built here return null from getDisplayName().
	 */
	private IptcTag(String name) {
		this(name, null);
	}

	private IptcTag(String name, String displayName) {
		this.name = name;
		this.displayName = displayName;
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
	public TagGroup getGroup() {
		return TagGroup.IPTC;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

}
