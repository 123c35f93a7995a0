/*
 * Looks up tag display names in a resource bundle without filling placeholders. The bundle is
 * loaded when the class initializes and can be replaced later by reloadBundle.
 */
package elrebex.messages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TagMessages {

  private static final Logger LOG = LoggerFactory.getLogger(TagMessages.class);

  private TagMessages() {
  }

  private static final String TAGS_BUNDLE_NAME = "elrebex.messages.tags";

  private static ResourceBundle bundle = loadBundle();

  private static ResourceBundle loadBundle() {
    return ResourceBundle.getBundle(TAGS_BUNDLE_NAME);
  }

  public static String getTag(final String key) {
    try {
      return bundle.getString(key);
    } catch (MissingResourceException e) {
      LOG.error(e.getMessage(), e);
      // A missing key logs the error and returns the key framed by exclamation marks.
      return '!' + key + '!';
    }
  }

  /**
   * Reassigns the shared field, so later getTag calls read the newly loaded bundle.
   */
  public static void reloadBundle() {
    bundle = loadBundle();
  }


}
