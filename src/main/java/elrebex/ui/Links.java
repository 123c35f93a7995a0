package elrebex.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Retrieves localized messages from external resources.
 * 
 */
public class Links {
	/**
	 * Must match the base name of the properties files on the class path. No locale is given, so
	 * the default locale at first use decides.
	 */
	private static final String BUNDLE_NAME = "elrebex.ui.resources"; //$NON-NLS-1$

	/**
	 * The bundle loads once, when the class is first used; if it is missing, class initialization
	 * fails and every later call fails too.
	 */
	private static final ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME);

	private static final Logger logger = LoggerFactory.getLogger(Links.class);

	private Links() {
		// Do not allow to instantiate
	}

	/**
	 * Never throws for an unknown key, so a missing entry shows up in the UI instead of breaking
	 * it.
	 */
	public static String getMessage(String key) {
		try {
			return bundle.getString(key);

		} catch (MissingResourceException e) {
			// Logged at error level with a stack trace on every missing key.
			logger.error(e.getMessage(), e);

			// Render an exclamation point surrounding the missing key
			return '!' + key + '!';
		}
	}
}
