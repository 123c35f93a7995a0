package elrebex.functional;

/**
 * Accepts three values and returns no result.
 */
@FunctionalInterface
public interface TriConsumer<A, B, C> {
	/**
	 * Works like BiConsumer with a third argument, but without andThen chaining.
	 */
	void accept(A first, B second, C third);
}
