/*
 * Picocli execution exception handler that, for CliCommand only, logs the error and shows it in a
 * dialog. It returns -1 as the exit code whatever the command.
 */
package elrebex.cli;

import elrebex.exception.AppException;
import elrebex.image.SwtSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import picocli.CommandLine;

/**
 * Handles all uncaught execption errors.
 */
public final class ExecutionErrorHandler implements CommandLine.IExecutionExceptionHandler {

    private static final Logger logger = LoggerFactory.getLogger(ExecutionErrorHandler.class);

    @Override
    public int handleExecutionException(Exception ex, CommandLine commandLine, CommandLine.ParseResult parseResult) {
        if (commandLine.getCommand() instanceof CliCommand) {
            reportError(ex);
        }
        return -1;
    }

    private void reportError(Exception ex) {
        Throwable error = ex;
        // Finds the first exception in the cause chain that has a message. For example, an
        // exception without a message that wraps one with message "x" shows the wrapped one.
        while (error != null && error.getMessage() == null) {
            error = error.getCause();
        }
        if (error == null) {
            // no cause in the chain carries a message
            error = new AppException("There was an error. Please see the logs for details.");
        }
        // stacktrace
        logger.error("Uncaught error", error);
        // dialog
        SwtSupport.showError(error);
    }
}
