/*
 * Built-in tags of the ES group, each with a lower-case placeholder name and an optional display
 * name. Each constant passes a TagFlags bit mask, which the constructor splits once into four
 * booleans that the Tag getters return. The group is fixed to ELREBEX, and writability is always
 * false.
 */
package elrebex.model.tag;

import java.util.Optional;

public enum ElreBexTag implements Tag {
	/**
	 * Flags combine with bitwise OR; a constant with HIDDEN_FLAG is dropped by
	 * TagGroup.visibleTags.
	 */
	DIR ( "dir", TagFlags.READABLE_FLAG),
	DIRECTORY ( "currentpath", TagFlags.HIDDEN_FLAG),
	/**
	 * Example: PERSISTABLE_FLAG | ENABLED_FLAG is 0b0011, giving enabled and persistable true,
	 * readable and hidden false.
	 */
	FILE_NAME ( "filenameending", TagFlags.PERSISTABLE_FLAG | TagFlags.ENABLED_FLAG),
	DIRECTORY_NAME ( "dirname", TagFlags.READABLE_FLAG | TagFlags.PERSISTABLE_FLAG),
	FILE_NAME_WITHOUT_EXTENSION ( "filename", TagFlags.ENABLED_FLAG | TagFlags.PERSISTABLE_FLAG | TagFlags.READABLE_FLAG),
	FILE_ABSOLUTE_PATH ( "fileabsolutepath", TagFlags.HIDDEN_FLAG),

	NEW_DIRECTORY ( "newpath", TagFlags.ENABLED_FLAG | TagFlags.PERSISTABLE_FLAG),
	NEW_FILE_NAME ( "newfilename", TagFlags.ENABLED_FLAG | TagFlags.PERSISTABLE_FLAG),
	NEW_FILE_NAME_WITHOUT_EXTENSION ( "newfilenamenoextension", TagFlags.HIDDEN_FLAG),
	NEW_FILE_ABSOLUTE_PATH ( "newfileabsolutepath", TagFlags.HIDDEN_FLAG),
	
	
	ESPATH_CURRENT ( "espath", TagFlags.HIDDEN_FLAG),
	ESPATH_NEW ( "newespath", TagFlags.HIDDEN_FLAG),
	EXTENSION ("extension", TagFlags.HIDDEN_FLAG),
	
	THUMBNAIL ( "thumbnail_data", TagFlags.HIDDEN_FLAG),
	HASH ( "hash", TagFlags.HIDDEN_FLAG),
	THUMBNAIL_AVAILABLE ( "thumbnail_available", TagFlags.HIDDEN_FLAG),
	THUMBNAIL_READ ( "thumbnail_read", TagFlags.HIDDEN_FLAG),
	THUMBNAIL_LENGTH ( "thumbnail_length", TagFlags.HIDDEN_FLAG),
	THUMBNAIL_OFFSET ( "thumbnail_offset", TagFlags.HIDDEN_FLAG),
	THUMBNAIL_COMPRESSION ( "thumbnail_compression", TagFlags.HIDDEN_FLAG),
	ORIENTATION ( "orientation", TagFlags.HIDDEN_FLAG),
	
	/**
	 * Only these five constants carry a display name; all others get null, so hasDisplayName is
	 * false for them.
	 */
	FILE_SIZE_B ( "filesizeb", "File Size B", TagFlags.ENABLED_FLAG | TagFlags.READABLE_FLAG),
	FILE_SIZE_KIB ( "filesizekib", "File Size KiB", TagFlags.ENABLED_FLAG | TagFlags.READABLE_FLAG),
	FILE_SIZE_MIB ( "filesizemib", "File Size MiB", TagFlags.ENABLED_FLAG | TagFlags.READABLE_FLAG),
	IMAGE_WIDTH ( "imagewidth", "Image Width", TagFlags.ENABLED_FLAG | TagFlags.PERSISTABLE_FLAG | TagFlags.READABLE_FLAG),
	IMAGE_HEIGHT ( "imageheight", "Image Height", TagFlags.ENABLED_FLAG | TagFlags.PERSISTABLE_FLAG | TagFlags.READABLE_FLAG),
	COUNTER ( "counter", TagFlags.PERSISTABLE_FLAG | TagFlags.READABLE_FLAG),
	;
	
	private final String name;
	private final boolean enabled;
	private final boolean persistable;
	private final boolean readable;
	private final boolean  hidden;
	private final String displayName;
	
	
	/**
	 * Delegates with a null display name.
	 */
	private ElreBexTag(String name, int flags) {
		this(name, null, flags);
	}
	
	/**
	 * Decodes the mask bit by bit, so a zero mask leaves all four booleans false.
	 */
	private ElreBexTag(String name, String displayName, int flags) {
		this.name  = name;
		this.displayName = displayName;
		this.enabled = TagFlags.hasEnabledFlag(flags);
		this.persistable = TagFlags.hasPersistableFlag(flags);
		this.readable = TagFlags.hasReadableFlag(flags);
		this.hidden = TagFlags.hasHiddenFlag(flags);
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public Optional<String> getMessageKey() {
		// FILE_NAME, named "filenameending", reuses the message key of
		// FILE_NAME_WITHOUT_EXTENSION, so both resolve to "tags.es.filename"; every other constant
		// uses the cached default key.
		if(this == FILE_NAME) {
			//từ  'filename'
			return FILE_NAME_WITHOUT_EXTENSION.getMessageKey();
		} else {
			return Tag.super.getMessageKey();
		}
	}
	
	@Override
	public boolean isWritable() {
		// Overrides the Tag default of true for every constant in this group.
		return false;
	}
	
	@Override
	public boolean isReadable() {
		return readable;
	}
	
	@Override
	public boolean isPersistable() {
		return persistable;
	}
	
	@Override
	public TagGroup getGroup() {
		return TagGroup.ELREBEX;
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
	public boolean isHidden() {
		return hidden;
	}

}
