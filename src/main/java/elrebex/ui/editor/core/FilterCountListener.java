package elrebex.ui.editor.core;

/**
 * Called with counts that may come from a non-UI thread.
 */
@FunctionalInterface
interface FilterCountListener {
	/**
	 * Receives the before and after sizes for any filtering that has occurred.
	 * 
	 * @param originalSize the original number of elements
	 * @param finalSize    the number of elements present after filtering
	 */
	void accept(int originalSize, int finalSize);
}
