package elrebex.functional;

/**
 * Supplies a value, such as a URI, whose creation may throw any exception.
 */
@FunctionalInterface
public interface UriSupplier<T> {
	/**
	 * Unlike Supplier, get may throw checked exceptions such as URISyntaxException.
	 */
	T get() throws Exception;
}
