package elrebex.ui.i18n;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the SeparatorMessages class for returning the separator message in ResourceBundle.
 */
public class SeparatorMessages {
	private static final String BUNDLE_NAME = "elrebex.ui.messages.separators";
	/**
	 * The bundle loads when the class initialises; a missing bundle fails that initialisation
	 * rather than any one lookup.
	 */
	private static final ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME);
    private static final Logger log = LoggerFactory.getLogger(SeparatorMessages.class);

    private SeparatorMessages() {
        //DO NOTHING
    }

    /**
     * This method gets and returns the separator message.
     * @param key a String.
     * @return a String, the separator message from the resource bundle.
     */
    public static String getString(String key) {
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            log.error(e.getMessage(), e);
        }
        // Missing keys come back wrapped in bangs, e.g. "comma" gives "!comma!", so gaps show in
        // the UI instead of throwing.
        return '!' + key + '!';
    }
}
