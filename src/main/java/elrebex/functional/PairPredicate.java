package elrebex.functional;

/**
 * A predicate on two values, for example a filter text and an element.
 */
@FunctionalInterface
public interface PairPredicate<A, B> {
	/**
	 * Named apply, not test, so it cannot stand in for a BiPredicate.
	 */
	boolean apply(A first, B second);
}
