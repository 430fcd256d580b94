package vellavex.log;

import vellavex.log.handler.ErrorHandler;
import vellavex.log.handler.ICloseableErrorHandler;
import vellavex.log.handler.IErrorHandler;
import vellavex.log.handler.IMessageListener;
import vellavex.log.utility.IStatusBarListener;

import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * This class logs information, warnings, error messages and exceptions through
 * the error handler and notifies the registered message listeners.
 */
public class Log {

	/**
	 * Used by printStatusView and logStatusView; a type they do not match, including null, is
	 * handled as INFO.
	 */
	public enum StatusViewMessageType {
		INFO,
		WARNING,
		ERROR,
		/**
		 * Status messages with this type are shown without a type prefix.
		 */
		NONE
	}
	/**
	 * Gates only the printInfoText overloads, and what routes through them: log(IStatus) for OK
	 * and INFO statuses, and dumpCurrentThread. logInfoText and the info branches of the status
	 * view methods ignore it.
	 */
	private static boolean _enableInfoMessages = true;
	
	/**
	 * Message prefix used to identify info messages in the err and status message view.
	 */
	public static final String INFO_MESSAGE = "InfoText: ";

	/**
	 * Message prefix used to identify warning messages in the err and status message view.
	 */
	public static final String WARNING_MESSAGE = "WARNING: ";

	/**
	 * Message prefix used to identify error messages in the err and status message view.
	 */
	public static final String ERROR_MESSAGE = "ERROR: ";

	/**
	 * The original standard output stream.
	 */
	private static PrintStream _originalSystemOut = System.out;
	/**
	 * The original standard error stream.
	 */
	private static PrintStream _originalSystemErr = System.err;

	/**
	 * A set of registered message listeners.
	 */
	private static Set<IMessageListener> _messageListeners = new HashSet<>();

	/**
	 * A set of registered status bar listener.
	 */
	private static Set<IStatusBarListener> _statusBarListener = new HashSet<>();

	/**
	 * Flag to suppress output of status messages to the status bar.
	 */
	private static boolean _pauseStatusBar = false;

	/**
	 * Writes the thread dumps.
	 */
	private static ThreadDumper _threadDumper = new ThreadDumper();

	/**
	 * Activation for the ErrorHandler.
	 */
	private static class ErrorHandlerHolder {
		/**
		 * Holder class: the JVM creates the handler on the first getErrorHandler call, once, under
		 * class initialization locking. If initErrorHandler throws, later calls get
		 * NoClassDefFoundError.
		 */
		private static final IErrorHandler INSTANCE = initErrorHandler();

		/**
		 * Holds only static state; instantiation is rejected.
		 */
		private ErrorHandlerHolder() {
			throw new UnsupportedOperationException("Don't do that");
		}

		private static IErrorHandler initErrorHandler() {
			IErrorHandler errorHandler;
			// The choice is fixed at first use: logging before LogActivator.start selects the
			// plain ErrorHandler for the rest of the JVM's life.
			if (LogActivator.getDefault() == null) {
				errorHandler = new ErrorHandler();
			} else {
				final BundleContext bundleContext = LogActivator.getDefault().getBundle().getBundleContext();
				final ServiceReference<IErrorHandler> serviceReference = bundleContext
						.getServiceReference(IErrorHandler.class);
				// Under OSGi an IErrorHandler service must be registered before the first logging
				// call.
				if (serviceReference == null) {
					throw new IllegalStateException(
							"The logging framework could not be started properly. This should never happen.");
				}
				errorHandler = bundleContext.getService(serviceReference);
			}
			// Passes the streams as they were when Log was initialized, not whatever System.out
			// and System.err are at first use.
			errorHandler.init(_originalSystemOut, _originalSystemErr);
			// init runs first so the handler has its streams before the error log is created.
			errorHandler.createErrorLog();
			return errorHandler;
		}
	}

	public static IErrorHandler getErrorHandler() {
		return ErrorHandlerHolder.INSTANCE;
	}

	/**
	 * Called from LogActivator.stop. It creates the handler if nothing has logged yet; a handler
	 * that is not closeable is left as is.
	 */
	static void closeLogFile() {
		final IErrorHandler errorHandlerInternal = getErrorHandler();
		if (errorHandlerInternal instanceof ICloseableErrorHandler) {
			((ICloseableErrorHandler) errorHandlerInternal).closeLogFile();
		}
	}

	/**
	 * @return the error log of the error handler.
	 */
	public static List<String> getErrorLog() {
		return getErrorHandler().getErrorLog();
	}

	/**
	 * Enables the logging of errors at the error handler.
	 */
	public static void enableLogErrors() {
		getErrorHandler().enableLogErrors();
	}

	/**
	 * Enables the logging of errors for the current thread at the error handler.
	 */
	public static void enableLogErrorsForThread() {
		getErrorHandler().enableLogErrorsForThread();
	}

	/**
	 * Writes an information to the log file and a call to the handle will give this
	 * information to the ErrorHandler
	 * 
	 * @param stringSupplier a supplier which provides the information message to
	 *             log
	 */
	public static void printInfoText(Supplier<String> stringSupplier) {
		// Checked before calling the supplier, so the message is never built while info messages
		// are off.
		if (!_enableInfoMessages) {
			return;
		}
		// The prefix starts with a letter, so trim removes only trailing whitespace: "  x "
		// becomes "InfoText:   x".
		final String text = (INFO_MESSAGE + stringSupplier.get()).trim();
		// Listeners receive the prefixed text, before the handler does.
		notifyMessage(text);
		getErrorHandler().infoText(text);
	}

	/**
	 * Write an information to the log file and a call to the handle will give this
	 * information to the ErrorHandler.
	 * 
	 * @param theInfoText The information message format to log.
	 * @param objects  The value to format the message string with (can be null).
	 */
	public static void printInfoText(String theInfoText, Object... objects) {
		if (!_enableInfoMessages) {
			return;
		}
		// Without objects the text is used unformatted, so "{0}" and single quotes stay literal.
		final String text = (INFO_MESSAGE + formatString(theInfoText, objects)).trim();
		notifyMessage(text);
		getErrorHandler().infoText(text);
	}

	/**
	 * Write a warning message to the log file. Optional: The call to the ErrorHandler
	 * can show this warning to the user or so on.
	 * 
	 * @param theTextPattern The text of the warning message.
	 * @param objects		 The values to format the message string with (can be
	 *						 null).
	 */
	public static void warning(String theTextPattern, Object... objects) {
		// Warnings get neither a prefix nor trimming.
		final String text = formatString(theTextPattern, objects);
		notifyWarning(text);
		getErrorHandler().warning(text);
	}

	public static void errorMessage(String textPattern, Object... objects) {
		String text;
		if (objects == null || objects.length == 0) {
			text = textPattern;
		} else {
			text = formatString(textPattern, objects);
		}
		// Listeners get a null throwable for plain error messages.
		notifyError(text, null);
		getErrorHandler().errorMessage(text);
	}

	public static void errorMessageWithStacktrace(boolean filterCallingClass, String textPattern, Object... objects) {
		String text = formatString(textPattern, objects);
		notifyError(text, null);
		// Log's class name is passed so the handler can tell this class's frames apart in the
		// stack trace.
		getErrorHandler().errorMessageWithStacktrace(filterCallingClass, Log.class.getCanonicalName(), text);
	}

	/**
	 * Write a trace message to logging system.
	 * 
	 * @param theTextPattern The text to trace.
	 * @param objects An optional object to map to formatting parts in the
	 *						 text message. 
	 */
	@Deprecated
	public static void trace(String theTextPattern, Object... objects) {
		// Trace output goes only to the handler; listeners are not notified.
		if (objects == null || objects.length == 0) {
			getErrorHandler().trace(theTextPattern);
		} else {
			getErrorHandler().trace(formatString(theTextPattern, objects));
		}
	}

	/**
	 * Logs an Exception in the LogFile.
	 *
	 * @param theMessagePattern the message as pattern
	 * @param theException		 the exception to log
	 * @param objects		 the object to format the message string (can be null)
	 */
	public static void logException(String theMessagePattern, Throwable theException, Object... objects) {
		final String error = formatString(theMessagePattern, objects);
		notifyError(error, theException);
		getErrorHandler().logException(error, theException);
	}

	/**
	 * Logs an Exception in the LogFile, just like logException.
	 *
	 * @param theMessagePattern the message as pattern
	 * @param theException		the exception to log
	 * @param objects			the object to format the message string (can be null)
	 */
	public static void logExceptionNotifyStacktrace(String theMessagePattern, Throwable theException, Object... objects) {
		// Same path as logException: listeners first, then the handler.
		final String error = formatString(theMessagePattern, objects);
		notifyError(error, theException);
		getErrorHandler().logException(error, theException);
	}

	/**
	 * Writes an information text to the log file.
	 * 
	 * @param theLogMessage the information to write
	 */
	public static void logInfoText(String theLogMessage) {
		// Binds to the single-argument writeLogFile, so braces and quotes are not formatted. Not
		// gated by the info flag. A null message throws NullPointerException.
		writeLogFile(INFO_MESSAGE + theLogMessage.trim());
	}
	
	/**
	 * Logs an Exception in the LogFile.
	 * 
	 * @param theMessagePattern the message in pattern
	 * @param theException      the exception to log
	 * @param objects           the object to format the message string (can be null)
	 */
	public static void logExceptionSilent(String theMessagePattern, Throwable theException, Object... objects) {
		final String error = formatString(theMessagePattern, objects);
		notifyError(error, theException);
		// Notifies listeners and the handler the same way logException does.
		getErrorHandler().logException(formatString(theMessagePattern, objects), theException);
	}

	/**
	 * Insert a text to the log file.
	 * 
	 * @param theTextPattern The text to be logged.
	 * @param objects An optional object (can be <code>null</code>) to resolve
	 *			   formatting parts of the message string. 
	 */
	public static void writeLogFile(String theTextPattern, Object... objects) {
		// Reached only with at least one extra argument; a call with just a string binds to the
		// overload below and is written unformatted.
		getErrorHandler().writeLogFile(formatString(theTextPattern, objects));
	}

	/**
	 * Write the already formated message to the log file.
	 *
	 * @param theTextPattern the message to write.
	 */
	public static void writeLogFile(String theTextPattern) {
		getErrorHandler().writeLogFile(theTextPattern);
	}

	/**
	 * Inserts a text to the log file.
	 * 
	 * @param theTextPattern The message pattern to log.
	 * @param objects		 An optional list of objects formatting parts of the
	 *						 message (can be <code>null</code>).
	 */
	public static void writeErrorLogFile(String theTextPattern, Object... objects) {
		// Writes through the same handler method as writeLogFile.
		getErrorHandler().writeLogFile(formatString(theTextPattern, objects));
	}

	/**
	 * A HashSet: notification order is unspecified, and adding an equal listener twice keeps one
	 * entry.
	 */
	private static Set<IMessageListener> getMessageListeners() {
		return _messageListeners;
	}

	public static void addMessageListener(final IMessageListener messageListener) {
		getMessageListeners().add(messageListener);
	}

	public static void removeMessageListener(final IMessageListener messageListener) {
		getMessageListeners().remove(messageListener);
	}

	/**
	 * Listeners run on the caller's thread. A listener that throws stops the loop, and the handler
	 * never gets the message. Adding or removing listeners from inside a callback fails with
	 * ConcurrentModificationException.
	 */
	private static void notifyMessage(final String theMessage) {
		for (final IMessageListener listener : getMessageListeners()) {
			listener.printMessage(theMessage);
		}
	}

	private static void notifyWarning(final String theMessage) {
		for (final IMessageListener listener : getMessageListeners()) {
			listener.printWarning(theMessage);
		}
	}

	private static void notifyError(final String theMessage, final Throwable theThrowable) {
		for (final IMessageListener listener : getMessageListeners()) {
			listener.printError(theMessage, theThrowable);
		}
	}

	/**
	 * Method to format a string with (optional) parameters. The Method uses a Java
	 * MessageFormat/Pattern to parse the given String and insert the parameters.
	 * 
	 * @param thePattern	 the message pattern.
	 * @param theParameters the values (optional) to format.
	 * @return the formatted string.
	 */
	public static String formatString(String thePattern, Object... theParameters) {
		// No parameters: the pattern is returned as is, including null.
		if (theParameters == null || theParameters.length == 0) {
			return thePattern;
		}
		String pattern = thePattern;
		if (pattern == null) {
			pattern = ""; //$NON-NLS-1$
		}

		boolean containNullParam = false;
		try {
			for (final Object theParameter : theParameters) {
				if (theParameter == null) {
					containNullParam = true;
				}
			}
		} catch (NullPointerException npe) {

			/*
			 * Fallback: return the pattern with its placeholders replaced by "null".
			 */

			final int len = pattern.length();
			// protect pattern from deletion as the buffer "buf" is
			// overwritten
			final char[] buf = new char[len];
			int i;
			for (i = 0; i < len; i++) {
				buf[i] = pattern.charAt(i);
			}
			getErrorHandler().warning(npe.toString());

			// replace regex symbols of Messageformat
			for (i = 0; i < len; i++) {
				if (pattern.charAt(i) == '{') {
					if (pattern.charAt(i + 1) >= '0' && pattern.charAt(i + 1) <= '9') {
						if (pattern.charAt(i + 2) == '}') {
							buf[i] = 'n';
							pattern = new String(buf);
						}
					}
				}
			}

			// now adjust all "null" parameter to string "null" again
			for (i = 0; i < len; i++) {
				if (pattern.charAt(i) == 'n') {
					if (pattern.charAt(i + 1) >= '0' && pattern.charAt(i + 1) <= '9') {
						if (pattern.charAt(i + 2) == '}') {
							pattern = pattern.replaceAll(Character.toString(pattern.charAt(i + 1)) + "}", "ull");
						}
					}
				}
			}
			return pattern;
		}

		// Unlike the branch below, this call is not caught: an invalid pattern with any null
		// parameter throws IllegalArgumentException to the caller. Null parameters are formatted
		// as "null".
		if (containNullParam) {
			return MessageFormat.format(pattern, theParameters);
		}

		String resstring;

		try {
			// MessageFormat rules apply: "It''s {0}" with 5 gives "It's 5". A lone quote starts
			// quoted text, and numbers use the default locale, so 1234 may show as "1,234".
			resstring = MessageFormat.format(pattern, theParameters);
		} catch (Exception e) {
			// On a bad pattern the caller still gets text: "Bad {x" with "a", 3 gives "Bad {x
			// parameters: 'a' '3'".
			resstring = pattern;
			// Für immer das selbe Format des Ausgabe von Parametern an dieser Stelle:
			final StringBuilder param = new StringBuilder();
			for (final Object parameter : theParameters) {
				param.append(" '").append(parameter).append("'");
			}
			resstring = resstring + " parameters:" + param;
			// The failure is logged with its exception instead of being thrown.
			getErrorHandler().logException(
					new StringBuilder(Messages.getString("Log.messageformat_is_wrong_for.text")) //$NON-NLS-1$
							.append(thePattern).append(" parameters:") //$NON-NLS-1$
							.append(param).toString(),
					e);
		}
		return resstring;
	}

	/**
	 * Get the original standard output stream.
	 *
	 * @return the original System.out stream.
	 */
	public static PrintStream getOriginalSystemOut() {
		// The stream captured when Log was initialized.
		return _originalSystemOut;
	}

	/**
	 * Get the original standard error stream.
	 *
	 * @return the original System.err stream.
	 */
	public static PrintStream getOriginalSystemErr() {
		return _originalSystemErr;
	}

	/**
	 * Publishes a message in the status bar.
	 *
	 * @param theTextPattern the message format to display
	 * @param theParameters	 the object to format the pattern (can be null)
	 */
	public static void printStatusBar(String theTextPattern, Object... theParameters) {
		// While paused, messages are dropped rather than queued, and no formatting is done.
		if (!_pauseStatusBar) {
			notifyStatusBarListener(formatString(theTextPattern, theParameters));
		}
	}

	/**
	 * Shows an information, warning or error message. Warnings and errors are
	 * passed to the ErrorHandler, other messages are printed to the default
	 * output stream.
	 * 
	 * @param messageType determines how the message is written.
	 * @param theInfoText The message format to show.
	 * @param objects  The value to format the message string with (can be null).
	 */
	public static void printStatusView(Log.StatusViewMessageType messageType, String theInfoText, Object... objects) {
		// Only this method passes false as the second handler argument for warnings and errors.
		// NONE and INFO skip the handler entirely, reaching only listeners and the console,
		// regardless of the info flag.
		String message = "";
		if (messageType == Log.StatusViewMessageType.WARNING) {
			message = formatString(theInfoText, objects).trim();
			notifyWarning(message);
			getErrorHandler().warning(WARNING_MESSAGE + message, false);
		} else if (messageType == Log.StatusViewMessageType.ERROR) {
			message = formatString(theInfoText, objects).trim();
			notifyError(message, null);
			getErrorHandler().errorMessage(ERROR_MESSAGE + message, false);
		} else if (messageType == Log.StatusViewMessageType.NONE) {
			message = formatString(theInfoText, objects).trim();
			notifyMessage(message);
			_originalSystemOut.println(message);
		} else {
			// Trimmed after prefixing, as in printInfoText.
			message = (INFO_MESSAGE + formatString(theInfoText, objects)).trim();
			notifyMessage(message);
			_originalSystemOut.println(message);
		}
	}

	/**
	 * Write an information, warning or error message to the log file. Info messages
	 * are also written to the default output stream.
	 * 
	 * @param messageType determines how the message is written.
	 * @param theInfoText The message format to show.
	 * @param objects  The value to format the message string with (can be null).
	 */
	public static void logStatusView(Log.StatusViewMessageType messageType, String theInfoText, Object... objects) {
		// Here NONE and null fall into the info branch and get the prefix.
		String message = "";
		if (messageType == Log.StatusViewMessageType.WARNING) {
			message = formatString(theInfoText, objects).trim();
			notifyWarning(message);
			getErrorHandler().warning(WARNING_MESSAGE + message);
		} else if (messageType == Log.StatusViewMessageType.ERROR) {
			message = formatString(theInfoText, objects).trim();
			notifyError(message, null);
			getErrorHandler().errorMessage(ERROR_MESSAGE + message);
		} else {
			message = (INFO_MESSAGE + formatString(theInfoText, objects)).trim();
			notifyMessage(message);
			_originalSystemOut.println(message);
			// The file entry is the console text with "*" in front, for example "*InfoText: done".
			getErrorHandler().writeLogFile("*" + message);
		}
	}

	/**
	 * Same notification rules as the message listeners: caller's thread, unspecified order.
	 */
	private static void notifyStatusBarListener(final String status) {
		for (final IStatusBarListener listener : _statusBarListener) {
			listener.printStatusText(status);
		}
	}

	/**
	 * Add a status bar listener, which is able to write a message into a GUI status
	 * bar.
	 * 
	 * @param listener the listener to add
	 */
	public static void addStatusBarListener(final IStatusBarListener listener) {
		_statusBarListener.add(listener);
	}

	/**
	 * Remove a status bar listener, which is able to write messages into a GUI
	 * status bar.
	 * 
	 * @param listener the listener to remove
	 */
	public static void removeStatusBarListener(final IStatusBarListener listener) {
		_statusBarListener.remove(listener);
	}

	/**
	 * The status bar is set to display no more messages.
	 */
	public static void pauseStatusBar() {
		_pauseStatusBar = true;
	}

	/**
	 * The status bar is set to be able to display messages again.
	 */
	public static void resumeStatusBar() {
		_pauseStatusBar = false;
	}

	/**
	 * Factory method to create and log an IStatus object
	 * 
	 * @param severity The severity (type) of the Status.
	 * @param code	  An optional code.
	 * @param message  The message of the status.
	 * @param t		  An optional Exception.
	 * @return The created status object.
	 */
	public static IStatus log(final int severity, final int code, final String message,
			final Throwable t) {
		// The status is logged before it is returned, so callers must not log it again.
		final IStatus status = new Status(severity, LogActivator.PLUGIN_ID, code, message, t);
		log(status);
		return status;
	}

	/**
	 * Log the message and severitiy of the the given status and it children.
	 *
	 * @param status the input status.
	 */
	public static void log(final IStatus status) {
		log(status, ""); //$NON-NLS-1$
	}

	public static void logIfNotOK(final IStatus status) {
		// A null status throws NullPointerException.
		if(!status.isOK()) {
			log(status);
		}
	}
	
	/**
	 * Log the message and severitiy of the the given status and it children.
	 *
	 * @param status the input status.
	 * @param indent the current indent level.
	 */
	public static void log(final IStatus status, final String indent) {
		// OK and INFO statuses go through printInfoText, so they vanish while info messages are
		// off. Their children are still visited.
		if (status.isOK()) {
			printInfoText(indent + status.getMessage());
		} else {
			// With IStatus bit values OK=0, INFO=1, WARNING=2, ERROR=4 and CANCEL=8, each test
			// matches only its own severity once OK is excluded. ERROR gives 4|2=6, 4|1=5 and
			// 4|8=12, so it reaches the exception or error branch.
			if ((status.getSeverity() | IStatus.WARNING) == IStatus.WARNING) {
				// Messages are passed without parameters, so braces in a status message are not
				// interpreted.
				warning(indent + status.getMessage());
			} else if ((status.getSeverity() | IStatus.INFO) == IStatus.INFO) {
				printInfoText(indent + status.getMessage());
			} else if ((status.getSeverity() | IStatus.CANCEL) == IStatus.CANCEL) {
				warning(indent + "Cancel: " + status.getMessage());
			} else if (status.getException() != null) {
				logException(indent + status.getMessage(), status.getException());
			} else {
				errorMessage(indent + status.getMessage());
			}
		}

		// Children are logged after their parent, each level indented by two more spaces;
		// recursion depth equals tree depth.
		if (status.getChildren() != null) {
			for (final IStatus child : status.getChildren()) {
				log(child, indent + "  "); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Writes the thread info to the log file.
	 */
	public static final void dumpThreads() {
		_threadDumper.dumpThreads();
	}

	/**
	 * Writes the stack trace of the running thread to the log file.
	 */
	public static final void dumpCurrentThread() {
		// The trace starts with frames of getStackTrace and this method itself. Each line goes
		// through printInfoText, so nothing is written while info messages are off.
		final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		printInfoText(Thread.currentThread().toString());
		for (final StackTraceElement stackTraceElement : stackTrace) {
			printInfoText("\tat " + stackTraceElement); //$NON-NLS-1$
		}
	}

	/**
	 * Sets the enable info message flag which determines if info messages are written into log.
	 * @param newValue the new value
	 */
	public static void setEnableInfoMessage(boolean newValue) {
		// A static flag: the change applies to every caller in the JVM.
		_enableInfoMessages = newValue;
	}
	
	/**
	 * @return the enable info message flag
	 */
	public static boolean isEnableInfoMessage() {
		return _enableInfoMessages;
	}
}
