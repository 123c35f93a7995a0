/*
 * Handles errors from two sources along one path: uncaught exceptions from threads and, for
 * CliCommand only, exceptions picocli catches while running the command. Both are logged with
 * their stack trace and then shown through SwtSupport.showError.
 */
package elrebex.exception;

import elrebex.cli.CliCommand;
import elrebex.messages.Messages;
import elrebex.image.SwtSupport;

import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import picocli.CommandLine;

/**
 * Handles all uncaught execption errors.
 */
public final class GlobalErrorHandler implements Thread.UncaughtExceptionHandler, CommandLine.IExecutionExceptionHandler {

    private static final Logger logger = LoggerFactory.getLogger(GlobalErrorHandler.class);

    @Override
    public int handleExecutionException(Exception ex, CommandLine commandLine, CommandLine.ParseResult parseResult) {
        if (commandLine.getCommand() instanceof CliCommand) {
            reportError(ex);
        }
        return -1;
    }

    private void reportError(Exception ex) {
        uncaughtException(Thread.currentThread(), ex);
    }

    @Override
    public void uncaughtException(Thread t, Throwable ex) {
        // A null throwable is replaced by an AppException with the localized unexpected-error
        // message, so the log and the dialog always receive an exception.
        if(ex == null) {
            // some edge cases
           ex = new AppException(Messages.getMessage("Application.exception.unexpected"));
        }
        // stacktrace
        logger.error("Uncaught error", ex);
        // dialog
        if (Display.getDefault() != null) {
            SwtSupport.showError(ex);
        }
    }
}
