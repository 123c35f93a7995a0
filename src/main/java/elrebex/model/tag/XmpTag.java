/*
 * Tags of the XMP group; besides RATING, each constant wraps an IptcTag as base tag. It copies the
 * base's name, display name, format and enabled flag, which IptcTag fixes at true.
 */
package elrebex.model.tag;

public enum XmpTag implements Tag {
	RATING("rating", "Rating"),
	

	/**
	 * Example: this constant takes name "city" from IptcTag.CITY, so its root is that IPTC tag and
	 * its message key is "tags.iptc.city".
	 */
	IPTC4_LOCATION_SHOWN_CITY(IptcTag.CITY),
	IPTC4_LOCATION_SHOWN_COUNTRY_NAME(IptcTag.COUNTRY_OR_PRIMARY_LOCATION),
	IPTC4_LOCATION_SHOWN_PROVINCE_STATE(IptcTag.PROVINCE_OR_STATE),

	
	
	;
	
	
	private final String displayName;
	private final String name;
	private Tag baseTag;
	/**
	 * Not final: only the constructors that take or copy it assign it; RATING has no format.
	 */
	private boolean enabled;
	private String format;

	/**
	 * Delegates with a null display name, enabled true and a null format.
	 */
	private XmpTag(String name) {
		this(name, null);
	}

	private XmpTag(Tag baseTag) {
		this(baseTag.getName(), baseTag.getDisplayName(), baseTag.isEnabled(), baseTag.getFormat());
		this.baseTag = baseTag;
	}

	private XmpTag(String name, String displayName) {
		this(name, displayName, true, null);
	}
	private XmpTag(	String name, String displayName,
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
		return TagGroup.XMP;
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
	
	@Override
	public Tag getBaseTag() {
		return baseTag;
	}
}
