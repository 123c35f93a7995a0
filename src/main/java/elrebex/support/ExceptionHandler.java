package elrebex.support;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Exception handler available for all application classes. */
public abstract class ExceptionHandler {

    private static final Logger LOG = LoggerFactory.getLogger(ExceptionHandler.class);

    private ExceptionHandler() {
        // prevent instantiation
    }

    /**
     * Passes the exception to the default uncaught exception handler of the
     * current thread, or logs it if no default handler is set.
     *
     * @param e exception to handle
     */
    public static void handleException(Throwable e) {
        // A null throwable is ignored and nothing is logged.
        if (e == null) {
            return;
        }
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // With no default handler the exception is only logged and never rethrown, so the caller
        // carries on normally.
        if (handler == null) {
            LOG.warn("Unable to handle exception, no default exception handler found");
            LOG.error(e.getMessage(), e);
            return;
        }
        // The handler runs synchronously on the calling thread, which is also passed as the
        // failing thread.
        handler.uncaughtException(Thread.currentThread(), e);
    }

}
