package elrebex.ui.editor;

/**
 * A text segment: its start within the line and its length.
 */
final class TextRange {
	private final int start;

	private final int length;

	/**
	 * Stores both values as given, with no range check.
	 */
	TextRange(int start, int length) {
		this.start = start;
		this.length = length;
	}

	public int getStart() {
		return start;
	}

	public int getLength() {
		return length;
	}
}
