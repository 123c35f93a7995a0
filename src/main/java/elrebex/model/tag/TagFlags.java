/*
 * Bit masks that ElreBexTag constants combine with OR, plus tests that each check one bit.
 */
package elrebex.model.tag;

abstract class TagFlags {
	static int NO_FLAGS                   = 0b00;
	static int ENABLED_FLAG               = 0b0001;
	static int PERSISTABLE_FLAG           = 0b0010;
	static int READABLE_FLAG              = 0b0100;
	static int HIDDEN_FLAG                = 0b1000;
	
	private TagFlags() {
	}
	
	/**
	 * A nonzero AND means the bit is set; for example, 0b0101 has ENABLED but not PERSISTABLE.
	 */
	static boolean hasEnabledFlag(int flags) {
		return (flags & ENABLED_FLAG) != 0;
	}
	static boolean hasHiddenFlag(int flags) {
		return (flags & HIDDEN_FLAG) != 0;
	}
	static boolean hasPersistableFlag(int flags) {
		return (flags & PERSISTABLE_FLAG) != 0;
	}
	static boolean hasReadableFlag(int flags) {
		return (flags & READABLE_FLAG) != 0;
	}
	
}
