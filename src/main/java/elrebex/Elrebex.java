/*
 * Starts the program. It publishes the version as a system property and installs one
 * GlobalErrorHandler in two roles: as the default handler for uncaught thread exceptions and as
 * picocli's execution exception handler. It then sets the JVM default locale from ColumnSettings,
 * parses the arguments and runs CliCommand.
 */
package elrebex;

import elrebex.cli.CliCommand;
import elrebex.profile2.AppConstants;
import elrebex.profile2.ColumnSettings;
import elrebex.exception.GlobalErrorHandler;

import java.util.Locale;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import picocli.CommandLine;

/**
 * Launcher type with {@link #main(String[])}.
 */
public class Elrebex {

    private static final Logger logger = LoggerFactory.getLogger(Elrebex.class);

    /**
     * Main method.
     *
     * @param args command line args.
     */
    public static void main(String[] args) {
        System.setProperty("program.version", AppConstants.VERSION);
        logger.debug("Launching {}, Version {}", "Exif Sorter", AppConstants.VERSION);
        try {
            // global uncaught exception handler
            GlobalErrorHandler errorHandler = new GlobalErrorHandler();
            Thread.setDefaultUncaughtExceptionHandler(errorHandler);

            ColumnSettings settings = ColumnSettings.getInstance();
            // This must precede the getBundle call below, which, without a locale argument, looks
            // up the bundle for Locale.getDefault().
            applyLocale(settings);

            // debug locale
            if (logger.isDebugEnabled()) {
                logger.debug("Locale is {}", settings.getLocaleFromLanguage());
            }

            CommandLine cmd = new CommandLine(new CliCommand());
            cmd.setResourceBundle(ResourceBundle.getBundle("elrebex.messages.cli"));
            cmd.setExecutionExceptionHandler(errorHandler);
            cmd.execute(args);
            // picocli prints the usage itself; the version comes from the program's properties.
            if (cmd.isVersionHelpRequested()) {
                System.out.println(AppConstants.VERSION);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            // Rethrowing needs no throws clause, because the try block can only throw unchecked
            // exceptions.
            throw e;
        }
    }

    private static void applyLocale(ColumnSettings settings) {
        Locale locale = settings.getLocaleFromLanguage();
        Locale.setDefault(locale);
    }
}
