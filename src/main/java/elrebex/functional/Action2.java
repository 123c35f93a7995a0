package elrebex.functional;

/**
 * An action without arguments and result that may throw any exception.
 */
@FunctionalInterface
public interface Action2 {
	void run() throws Exception;
}
