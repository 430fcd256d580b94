package vellavex.log;

import vellavex.log.utility.MessagesUtil;

import java.util.ResourceBundle;

/**
 * The texts of this package, from the properties bundle named after this class.
 */
public class Messages {

	private static final ResourceBundle RESOURCE_BUNDLE = MessagesUtil.getResourceBundle(Messages.class);

	private Messages() {
	}

	/**
	 * @return the message for the key, or the key if it is missing.
	 */
	public static String getString(String key) {
		return MessagesUtil.getString(RESOURCE_BUNDLE, Messages.class, key);
	}
}
