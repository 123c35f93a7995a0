/*
 * Tags of the GPS group, all enabled, whose message keys take the form "tags.geo.<name>" from the
 * lower-cased group prefix.
 */
package elrebex.model.tag;

/**
 * Tags of the GPS group.
 */
public enum GpsTag implements Tag{


	GEOCOORDINATES ("geocoordinates", "GeoCoordinates"),
	/**
	 * The numbered variants have no display name, so TagGroup.displayableTags and tagsOfGroup
	 * leave them out.
	 */
	GEOCOORDINATES2 ("geocoordinates2"),
	LATITUDE("latitude", "Latitude"),
	LATITUDE2 ("latitude2"),
	LONGITUDE ("longitude", "Longitude"),
	LONGITUDE2 ("longitude2"),
	LOCATION("location", "Location");

	private final String name;
	private final String displayName;
	private final boolean enabled;
	
	
	/**
	 * Defaults to a null display name and enabled true.
	 */
	private GpsTag(String name) {
		this(name, null,  true);
	}
	private GpsTag(String name, String displayName) {
		this(name, displayName, true);
	}
	private GpsTag(String name, String displayName,  boolean enabled) {
		this.name = name;
		this.displayName = displayName;
		this.enabled = enabled;
	}
	
	
	@Override
	public TagGroup getGroup() {
		return TagGroup.GPS;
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
	
	
}
