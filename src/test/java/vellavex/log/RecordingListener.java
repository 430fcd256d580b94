package vellavex.log;

import vellavex.log.handler.IMessageListener;
import vellavex.log.utility.IStatusBarListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Test helper: a caller's message and status-bar listener that records what it gets, one
 * "kind: text" entry each (kinds: message, warning, error, status).
 */
public class RecordingListener implements IMessageListener, IStatusBarListener {

	public final List<String> entries = Collections.synchronizedList(new ArrayList<>());
	public final List<Throwable> throwables = Collections.synchronizedList(new ArrayList<>());

	@Override
	public void printMessage(String message) {
		entries.add("message: " + message);
	}

	@Override
	public void printWarning(String message) {
		entries.add("warning: " + message);
	}

	@Override
	public void printError(String message, Throwable throwable) {
		entries.add("error: " + message);
		throwables.add(throwable);
	}

	@Override
	public void printStatusText(String text) {
		entries.add("status: " + text);
	}
}
