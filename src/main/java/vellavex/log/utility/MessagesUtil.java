package vellavex.log.utility;

import vellavex.log.Log;

import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Utility class for messages
 *
 */
public class MessagesUtil {

  /**
   *
   * Gets and returns the resource bundle for the specified class. If the resource bundle was not found
   * the method returns an empty resource bundle.
   *
   * @param messagesClass the class the resource bundle was specified
   * @return the messages associated with the specified class
   */
  public static ResourceBundle getResourceBundle(final Class<?> messagesClass) {
    ResourceBundle resourceBundle = null;
    try {
      // Uses the class's own loader and the default locale. The bundle must be named after the
      // class's fully qualified name.
      resourceBundle = ResourceBundle.getBundle(messagesClass.getName(), Locale.getDefault(), messagesClass.getClassLoader());
    } catch (final MissingResourceException e) {
      // create an empty resource bundle if the messages were not defined, yet
      resourceBundle = new ResourceBundle() {

        @Override
        protected Object handleGetObject(String key) {
          return null;
        }

        @Override
        public Enumeration<String> getKeys() {
          return null;
        }
      };
      Log.logException("unable to open resource bundle " + messagesClass.getName(), e);
    }
    return resourceBundle;
  }

  /**
   * Gets the <code>String</code> in the <code>ResourceBundle</code> specified via the <code>key</code>.
   *
   * @param resourceBundle the reference to the resource bundle
   * @param messagesClass the class in which the resource bundle is (required for a more
   *              comprehensive warning if a entry is missing)
   * @param key the identifying key to specify the message
   * @return the message associated with the specified key, or the key itself if the entry is missing
   */
  public static String getString(final ResourceBundle resourceBundle, Class<?> messagesClass, String key) {
    try {
      return resourceBundle.getString(key);
    } catch (final MissingResourceException e) {
      StackTraceElement stackTraceElement = null;
      // Uses the first frame from index 1 whose class is neither MessagesUtil nor messagesClass. If
      // there is none, the last one is reported.
      StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
      if (stackTrace.length > 0) {
        for (int i = 1; i < stackTrace.length; i++) {
          stackTraceElement = stackTrace[i];
          if (!stackTraceElement.getClassName().equals(messagesClass.getCanonicalName())
              && !stackTraceElement.getClassName().equals(MessagesUtil.class.getName())) {
            break;
          }
        }
      }

      Log.warning("missing entry for key \"" + key + "\" in resource bundle " + messagesClass.getName() + "\n\t" + stackTraceElement);

      // Callers always get a string, the key itself, and never an exception for a missing entry.
      return key;
    }
  }
}
