package vellavex.log.utility;

/**
 * Listener that shows the status bar messages published through Log.printStatusBar.
 */
public interface IStatusBarListener {

	void printStatusText(String text);
}
