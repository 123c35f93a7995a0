/*
 * Looks up localized application texts in one resource bundle, loaded once when the class
 * initializes, and fills their placeholders with MessageFormat.
 */
package elrebex.messages;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Messages {

  private static final Logger LOG = LoggerFactory.getLogger(Messages.class);

  private Messages() {
  }

  private static final String BUNDLE_NAME = "elrebex.messages.applicationMessages";

  static {
    // A missing bundle throws here, so class initialization fails.
    bundle = ResourceBundle.getBundle(BUNDLE_NAME);
  }

  private static final ResourceBundle bundle;

  public static String getMessage(final String key, final Object... parameters) {
    try {
      return MessageFormat.format(bundle.getString(key), parameters);
    } catch (MissingResourceException e) {
      LOG.error(e.getMessage(), e);
      // A missing key is logged and comes back framed by exclamation marks, e.g. !someKey!, so the
      // gap shows instead of failing.
      return '!' + key + '!';
    }
  }

}
