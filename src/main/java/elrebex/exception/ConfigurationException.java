package elrebex.exception;

/**
 * Configuration error exception.
 */
public class ConfigurationException extends RuntimeException {

    private static final long serialVersionUID = -8914532326987276209L;

    /**
     * @param message the error message.
     */
    public ConfigurationException(final String message) {
        // Unchecked; callers that can report it catch it, or wrap it in AppException.
        super(message);
    }

    /**
     * @param message the error message.
     * @param throwable a throwable object.
     */
    public ConfigurationException(final String message, final Throwable throwable) {
        super(message, throwable);
    }
}
