package vellavex.log.slf4j;

import vellavex.log.Log;
import vellavex.log.LogLevelEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

/**
 *
 * This class is needed to collect log information which may neccessary for creating a bug report later on.
 *
 */
public class InMemoryLog {

	/** List of messages whose log level is info */
	private LogLevelInformation _info = new LogLevelInformation(false);

	/** List of messages whose log level is warn */
	private LogLevelInformation _warn = new LogLevelInformation(false);

	/** List of messages whose log level is error */
	private LogLevelInformation _error = new LogLevelInformation(false);

	/** List of messages whose log level is exception */
	private LogLevelInformation _exception = new LogLevelInformation(false);

	/** Flag, if the message about a wrongly set system flag was already logged */
	private boolean _alreadyLoggedWrongFlagMessage = false;

	/**
	 * True: message that only error/warnings are logged in memory
	 * False: no errors/warnings are logged in memory
	 */
	private boolean _bugReportErrorWarningLoggingActive = false;

	/**
	 * Per-level buffer. A message is kept when the level was created active or the extra condition
	 * holds at logging time. The default condition is always false, so an inactive level drops
	 * everything.
	 */
	private static class LogLevelInformation {
		private final boolean _isActive;

		private Predicate<Void> _furtherCondition;

		/** List of messages */
		private List<String> _entries = Collections.synchronizedList(new ArrayList<>());

		private LogLevelInformation(boolean isActive) {
			this(isActive, any -> false);
		}

		private LogLevelInformation(boolean isActive, Predicate<Void> furtherCondition) {
			super();
			_isActive = isActive;
			_furtherCondition = furtherCondition;
		}

		void log(String text) {
			if(_isActive || _furtherCondition.test(null)) {
				_entries.add(text);
			}
		}

		List<String> getEntries() {
			// The view is read-only but backed by the live list, so it shows later additions. Once
			// the level object is replaced by an enable or disable call, the view no longer
			// changes.
			return Collections.unmodifiableList(_entries);
		}

		boolean hasEntries() {
			return !_entries.isEmpty();
		}
	}

	/**
	 * Collect a info log message.
	 * @param text log message
	 */
	public void addInfo(String text) {
		this._info.log(text);
	}

	/**
	 * Collect a warning log message.
	 * @param text log message
	 */
	public void addWarning(String text) {
		this._warn.log(text);
	}

	/**
	 * Collect a error log message.
	 * @param text log message
	 */
	public void addError(String text) {
		this._error.log(text);
	}

	/**
	 * Collect a exception log message.
	 * @param text log message
	 */
	public void addException(String text) {
		this._exception.log(text);
	}

	/**
	 * @return list of exception messages
	 */
	public List<String> getExceptionLog() {
		return this._exception.getEntries();
	}

	/**
	 * @return list of warning messages
	 */
	public List<String> getWarningLog() {
		return this._warn.getEntries();
	}

	/**
	 * @return list of error messages
	 */
	public List<String> getErrorLog() {
		return this._error.getEntries();
	}

	/**
	 * @return list of info messages
	 */
	public List<String> getInfoLog() {
		return this._info.getEntries();
	}

	/**
	 * Turn the list for exception log messages on.
	 */
	public void enableLogExceptions() {
		// Each enable call builds a new level object, so messages already collected for that level
		// are discarded.
		this._exception = new LogLevelInformation(true);
	}

	/**
	 * Turn the list for info log messages on
	 */
	public void enableLogInfos() {
		this._info = new LogLevelInformation(true);
	}

	/**
	 * Turn the list for error log messages on.
	 */
	public void enableLogErrors() {
		this._error = new LogLevelInformation(true);
	}

	/**
	 * Turn the list for error log messages only for this thread on.
	 */
	public void enableLogErrorsForThread() {
		final long logErrorsThreadId = Thread.currentThread().getId();
		this._error = new LogLevelInformation(false, any -> (logErrorsThreadId > -1L) && (logErrorsThreadId == Thread.currentThread().getId()));
	}

	/**
	 * Turn the list for warning log messages on.
	 */
	public void enableLogWarnings() {
		this._warn = new LogLevelInformation(true);
	}

	/**
	 * Turn on all loggins
	 */
	public void enableLogging() {
		recreateInformation(true);
	}

	public void disableLogging() {
		recreateInformation(false);
	}

	/**
	 * Has messages been logged
	 * @return yes = at least one list has an element
	 */
	public boolean hasLogsRecorded() {
		// True if any of the four lists holds a message; the handler replays only in that case.
		if(    this._info.hasEntries()
			|| this._warn.hasEntries()
			|| this._error.hasEntries()
			|| this._exception.hasEntries()
		) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Recreate the lists of messages
	 * @param isRecording true=recording
	 */
	private void recreateInformation(boolean isRecording) {
		// Replacing all four levels clears every list, in enableLogging and disableLogging alike.
		this._info = new LogLevelInformation(isRecording);
		this._warn = new LogLevelInformation(isRecording);
		this._error = new LogLevelInformation(isRecording);
		// exceptions are always logged because the bug report should contain them
		if(isRecording) {
			enableLogExceptions();
		} else {
			this._exception = new LogLevelInformation(isRecording);
		}
	}

	/**
	 * Enable the logging by a given loglevel.
	 * @param logLevel loglevel
	 */
	public void enableLoggingByLevel(String logLevel) {
		// Matching ignores case. WARNING and ALL enable the same set: exceptions, errors and
		// warnings. Infos are never enabled here. A null level throws NullPointerException; the
		// handler checks for null before calling.
		if(logLevel.equalsIgnoreCase(LogLevelEnum.EXCEPTION.toString())) {
			// For bug report exceptions are always logged
			enableLogExceptions();
		} else if(logLevel.equalsIgnoreCase(LogLevelEnum.ERROR.toString())) {
			// For bug report exceptions are always logged
			enableLogExceptions();
			enableLogErrors();
		} else if(logLevel.equalsIgnoreCase(LogLevelEnum.WARNING.toString()) || logLevel.equalsIgnoreCase(LogLevelEnum.ALL.toString())) {
			// For bug report exceptions are always logged
			enableLogExceptions();
			enableLogErrors();
			enableLogWarnings();
		} else if (!this._alreadyLoggedWrongFlagMessage){
			// An unknown value is reported only once per instance; later unknown values change
			// nothing.
			Log.warning("The Log level is unknown or a wrong property is set for system flag -DenableCreateBugReportOnOperationFailures. value: {0} ", //$NON-NLS-1$
					logLevel);
			this._alreadyLoggedWrongFlagMessage = true;
		}
	}

	/**
	 * BugReport Error/Warning logging active: message that only errors/warnings are logged.
	 * @return BugReport Error/Warning logging active
	 */
	public boolean isBugReportErrorWarningLoggingActive() {
		return this._bugReportErrorWarningLoggingActive;
	}

	/**
	 * Must only errors/warnings are logged.
	 * @param bugReportErrorWarningLoggingActive yes=only errors/warnings are logged
	 */
	public void setBugReportErrorWarningLoggingActive(boolean bugReportErrorWarningLoggingActive) {
		// Only stored and returned; no recording decision in this class reads it.
		this._bugReportErrorWarningLoggingActive = bugReportErrorWarningLoggingActive;
	}

}
