package elrebex.functional;

/**
 * An action without arguments and result that may throw any exception.
 */
@FunctionalInterface
public interface CheckedRunnable {
	/**
	 * Unlike Runnable, checked exceptions pass through to the caller as they are.
	 */
	void run() throws Exception;
}
