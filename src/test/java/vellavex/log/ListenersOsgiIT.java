/*
 * Checks inside the OSGi framework that message listeners, status-bar listeners and status logging
 * deliver the texts a calling bundle expects. Each test adds one RecordingListener as message
 * listener through the ILog service and as status-bar listener through Log. The expected entry
 * lists pin the exact text, prefix and order each call gives the listener. The teardown removes
 * the listener from both and turns info messages and the status bar back on, so switches a test
 * turned off do not carry over to the next test.
 */
package vellavex.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Message and status-bar listeners and status logging, inside Equinox as a calling bundle uses
 * them.
 */
class ListenersOsgiIT {

	final RecordingListener listener = new RecordingListener();
	ILog log;

	@BeforeEach
	void addListeners() {
		log = OsgiServices.get(ILog.class);
		log.addMessageListener(listener);
		Log.addStatusBarListener(listener);
	}

	@AfterEach
	void removeListeners() {
		log.removeMessageListener(listener);
		Log.removeStatusBarListener(listener);
		Log.setEnableInfoMessage(true);
		Log.resumeStatusBar();
	}

	@Test
	void messageListenersGetInfoWarningsAndErrorsUntilRemoved() {
		final Exception exception = new IllegalStateException("failed");
		// The argument is formatted into the text, so the listener gets "info 1" with the info
		// prefix.
		log.logInfo("info {0}", 1);
		log.logWarning("a warning");
		log.logError("an error");
		log.logException("an exception", exception);
		// While info messages are off the next info call reaches no listener, and after removal
		// nothing does; neither text is in the expected list.
		Log.setEnableInfoMessage(false);
		log.logInfo("info while off");
		Log.setEnableInfoMessage(true);
		log.removeMessageListener(listener);
		log.logInfo("after removal");

		assertEquals(List.of("message: InfoText: info 1", "warning: a warning", "error: an error",
				"error: an exception"), listener.entries);
		// Only error entries record a throwable: null for the plain error and the exception for
		// logException.
		assertEquals(Arrays.asList(null, exception), listener.throwables);
	}

	@Test
	void statusBarAndStatusView() {
		Log.printStatusBar("status {0}", 1);
		// Text printed while the status bar is paused is dropped rather than queued: "while
		// paused" never reaches the listener.
		Log.pauseStatusBar();
		Log.printStatusBar("while paused");
		Log.resumeStatusBar();
		Log.printStatusBar("resumed");
		// The expected entries show the mapping: INFO becomes an info message with its trailing
		// space trimmed, NONE a message without prefix, WARNING a warning and ERROR an error.
		Log.printStatusView(Log.StatusViewMessageType.INFO, "view info ");
		Log.printStatusView(Log.StatusViewMessageType.NONE, "view none");
		Log.printStatusView(Log.StatusViewMessageType.WARNING, "view warning");
		Log.printStatusView(Log.StatusViewMessageType.ERROR, "view error");
		// Unlike printStatusView, logStatusView turns NONE into an info message with the info
		// prefix.
		Log.logStatusView(Log.StatusViewMessageType.NONE, "logged none");
		Log.logStatusView(Log.StatusViewMessageType.WARNING, "logged warning");

		assertEquals(List.of("status: status 1", "status: resumed", "message: InfoText: view info",
				"message: view none", "warning: view warning", "error: view error", "message: InfoText: logged none",
				"warning: logged warning"), listener.entries);
	}

	@Test
	void statusTreesAreLoggedBySeverity() {
		final Exception exception = new IllegalStateException("status exception");
		final MultiStatus root = new MultiStatus(LogActivator.PLUGIN_ID, 0, "root", null);
		root.add(new Status(IStatus.WARNING, LogActivator.PLUGIN_ID, "warning {0}"));
		root.add(new Status(IStatus.INFO, LogActivator.PLUGIN_ID, "info"));
		root.add(new Status(IStatus.ERROR, LogActivator.PLUGIN_ID, "with exception", exception));
		final MultiStatus child = new MultiStatus(LogActivator.PLUGIN_ID, 0, "child", null);
		child.add(new Status(IStatus.ERROR, LogActivator.PLUGIN_ID, "plain error"));
		root.add(child);
		// The tree is logged depth first, each child indented two spaces more than its parent and
		// reported by its own severity; the root, holding an error child, comes out as an error,
		// and "{0}" is left unformatted.
		Log.log(root);
		// The OK status logs nothing, while CANCEL comes out as a warning with a "Cancel: "
		// prefix.
		Log.logIfNotOK(Status.OK_STATUS);
		Log.logIfNotOK(new Status(IStatus.CANCEL, LogActivator.PLUGIN_ID, "canceled"));
		// Log.log logs the status it builds and also returns it, carrying the given code and
		// exception.
		final IStatus created = Log.log(IStatus.ERROR, 42, "created", exception);

		assertEquals(List.of("error: root", "warning:   warning {0}", "message: InfoText:   info",
				"error:   with exception", "error:   child", "error:     plain error", "warning: Cancel: canceled",
				"error: created"), listener.entries);
		// One throwable per error entry, in order: root, with exception, child, plain error,
		// created.
		assertEquals(Arrays.asList(null, exception, null, null, exception), listener.throwables);
		assertEquals(42, created.getCode());
		assertSame(exception, created.getException());
	}
}
