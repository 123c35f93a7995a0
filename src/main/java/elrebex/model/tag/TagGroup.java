package elrebex.model.tag;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public enum TagGroup {
	/**
	 * The prefix, lowercased, becomes part of each tag's message key, so changing one invalidates
	 * its stored translation keys.
	 */
	ELREBEX(ElreBexTag.class, "es"),
	EXIF(ExifTag.class, "EXIF"),
	IPTC(IptcTag.class, "IPTC"),
	XMP(XmpTag.class, "XMP"),
	GPS(GpsTag.class,"GEO"),
	
	VIDEO(VideoTag.class, "Video"),
	//Shared tags are used by several other groups, so their own group is left out of the raw tag list
	SHARED(SharedTag.class, "Shared", true),
	;
	private final Class<? extends Tag> tagClass;
	private final String prefix;
	private boolean  shared;

	private TagGroup(Class<? extends Tag> tagClass, String prefix) {
		this(tagClass, prefix, false);
	}
	private TagGroup(Class<? extends Tag> tagClass, String prefix, boolean shared) {
		this.tagClass = tagClass;
		this.prefix = prefix;
		this.shared = shared;
	}
	public Class<? extends Tag> getTagClass() {
		return tagClass;
	}
	public String getPrefix() {
		return prefix;
	}
	
	/**
	 * Returns all known tags that are not hidden. Sub tags are replaced by their roots.
	 */
	public static Stream<Tag> visibleTags() {
		return allTags().filter(Predicate.not(Tag::isHidden));
	}
	
	/**
	 * Returns all known tags. Sub tags are replaced by their roots.
	 */
	public static Stream<Tag> allTags(){
		return toDistinctRoots(rawTags());
	}
	
	/**
	 * Sub tags of several groups that share a root, such as EXIF and video HEIGHT, collapse to
	 * that one root.
	 */
	private static Stream<Tag> toDistinctRoots(Stream<Tag> tags) {
		return tags.map(Tag::getRootTag).distinct();
	}
	
	/**
	 * Relies on each tag class being an enum; getEnumConstants would return null for any other
	 * class.
	 */
	private static Stream<Tag> rawTags() {
		return  Arrays.stream(values()).filter(Predicate.not(TagGroup::isShared))
				.map(TagGroup::getTagClass)
				.<Tag[]>map(Class::getEnumConstants)
				.flatMap(Arrays::stream);
	}

	/**
	 * Retrieves the tags that have a display name themselves or through their root.
	 */
	public static Stream<Tag> displayableTags() {
		return toDistinctRoots(namedTags());
	}

	private static Stream<Tag> namedTags() {
		// A sub tag without its own display name still counts when its root has one.
		return rawTags().filter(tag -> tag.hasDisplayName() || tag.getRootTag().hasDisplayName());
	}

	public static Stream<Tag> tagsOfGroup(TagGroup group) {
		// The group is checked before mapping to the roots, so the tags returned may belong to
		// SHARED rather than to the requested group.
		return toDistinctRoots(namedTags().filter(tag ->Objects.equals(tag.getGroup(), group)));
	}
	
	public static List<Tag> tagsFromNames(String[] nameArray) {
		return tagsFromNames(nameArray, false);
	}
	
	/**
	 * Blank entries are skipped and names lowercased; the result follows the input order, drops
	 * unknown names and keeps duplicates. The visibleTagsOnly flag is not read, and only visible
	 * tags are ever matched.
	 */
	public static  List<Tag> tagsFromNames(String[] nameArray, boolean visibleTagsOnly) {
		List<String> names = Arrays.stream(Objects.requireNonNull(nameArray, "Tag list must not be null"))
				.filter(Predicate.not(String::isBlank))
				.map(String::toLowerCase)
				.toList();
		
		// toMap throws if two visible root tags share a name.
		Map<String, Tag> tags = visibleTags()
				.filter(tag -> names.contains(tag.getName()))
				.collect(Collectors.toMap(Tag::getName, Function.identity()));
		
		return names.stream().map(tags::get).filter(Objects::nonNull).toList();
	}
	private boolean  isShared() {
		return shared;
	}
}
