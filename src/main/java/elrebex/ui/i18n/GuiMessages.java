package elrebex.ui.i18n;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the GuiMessages class for returning the GUI message in ResourceBundle.
 */
public class GuiMessages {

    private static final Logger log = LoggerFactory.getLogger(GuiMessages.class);

    private GuiMessages() {
        //DO NOTHING
    }

    private static final String BUNDLE_NAME = "elrebex.ui.messages.gui";
    private static final ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME);

    /**
     * This gets and returns the GUI message.
     * @param key a String.
     * @param args an object of arguments.
     * @return a String, the GUI message.
     */
    public static String format(String key, Object... args) {
        try {
            String string = bundle.getString(key);
            // MessageFormat treats single quotes and braces in bundle text as syntax, and a
            // malformed pattern throws IllegalArgumentException, which is not caught here.
            return MessageFormat.format(string, args);
        } catch (MissingResourceException e) {
            log.error(e.getMessage(), e);
        }
        // As with separators, a missing key yields "!key!" and the args are ignored.
        return '!' + key + '!';
    }
}
