/*
 * Common contract of all tag enums, with defaults that derive root tags, message keys, localized
 * names and placeholder strings from a few abstract getters.
 */
package elrebex.model.tag;

import elrebex.messages.TagMessages;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public interface Tag {
	TagGroup getGroup();

	String getName();

	String getDisplayName();

	boolean isEnabled();

	default Tag getBaseTag() {
		return null;
	}

	/**
	 * Follows one level only: a tag with a base returns that base, not the base's own root.
	 */
	default Tag getRootTag() {
		return getBaseTag() == null ? this : getBaseTag();
	}

	default boolean isWritable() {
		return true;
	}

	default boolean isHidden() {
		return false;
	}

	default boolean hasDisplayName() {
		return getDisplayName() != null;
	}

	default boolean isReadable() {
		return true;
	}

	default boolean isPersistable() {
		return true;
	}

	/**
	 * Null when no message key exists.
	 */
	default String getLocalizedName() {
		return getMessageKey().map(TagMessages::getTag).orElse(null);
	}

	/**
	 * The date format pattern of this tag, or <code>null</code> if it has none.
	 */
	default String getFormat() {
		return null;
	}

	/**
	 * Shared by every implementation; a null key is not stored, so tags without a name recompute
	 * it on each call.
	 */
	static Map<Tag, String> messageKeyCache = new HashMap<>();

	default Optional<String> getMessageKey() {
		if (getBaseTag() != null) {
			return getBaseTag().getMessageKey();
		} else {
			return Optional.ofNullable(messageKeyCache.computeIfAbsent(this,
					tag -> Optional.ofNullable(tag.getName())
							.map(name -> "tags." + tag.getGroup().getPrefix().toLowerCase() + "." + name).orElse(null)));
		}

	}

	default String getPercentPlaceholder() {
		return "%" + getName() + "%";
	}

	default String getPlaceholder() {
		return toPlaceholder(null);
	}

	/**
	 * Example: name "year" with format "yyyy" gives "%{year:yyyy}"; a null format gives "%{year}".
	 */
	default String toPlaceholder(String format) {
		StringBuilder placeHolder = new StringBuilder("%{").append(getName());
		if (format != null) {
			placeHolder.append(':').append(format);
		}
		return placeHolder.append('}').toString();
	}

}
