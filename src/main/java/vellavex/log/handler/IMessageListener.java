package vellavex.log.handler;

/**
 * Listener a caller adds through Log or ILog to receive the messages that are logged.
 */
public interface IMessageListener {

	/**
	 * @param message the info message, with the info prefix.
	 */
	void printMessage(String message);

	/**
	 * @param message the warning message.
	 */
	void printWarning(String message);

	/**
	 * @param message the error message.
	 * @param throwable the logged throwable, null for plain error messages.
	 */
	void printError(String message, Throwable throwable);
}
