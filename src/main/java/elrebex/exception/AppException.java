package elrebex.exception;

/**
 * Top level runtime exception.
 */
public class AppException extends RuntimeException {

    private static final long serialVersionUID = 4330672012949518858L;

    /**
     * @param message the error message.
     */
    public AppException(final String message) {
        super(message);
    }

    /**
     * @param message the error message.
     * @param throwable a throwable object.
     */
    public AppException(final String message, final Throwable throwable) {
        super(message, throwable);
    }

    /**
     * Takes over the message of the given throwable.
     * 
     * @param throwable a throwable object.
     */
    public AppException(Throwable throwable) {
        // A throwable with a null message gives an exception whose message is also null.
        super(throwable.getMessage(), throwable);
    }
}
