package vellavex.log.slf4j;

import vellavex.log.ILogFileLocationProvider;
import vellavex.log.Log;
import vellavex.log.LogActivator;
import vellavex.log.exception.GException;
import vellavex.log.handler.IErrorHandler;
import vellavex.log.handler.ILogService;
import vellavex.log.handler.OSGiLogListener;
import vellavex.log.utility.CallerStackCalculator;

import com.vector.annotations.obfuscation.Keep;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.log.LogReaderService;

/**
 * This is the implementation of the IErrorHandler interface.
 */
@Component(property = "service.ranking:Integer=1000")
@Keep
public class SLF4JErrorHandler implements IErrorHandler, ILogLocationConsumer {
	/** Pattern defining a zipped error log of the format errorLog.yyyy-mm-x.log.gz. */
	private static final String ZIPPED_LOG_REGEX =
			"\\.(\\d{4}-\\d{2})-(\\d+)\\.log\\.gz"; // Format: . year - month. index - log - extension

	/** Regex defining an error log name. */
	private static final String ERROR_LOG_REGEX = ".*error((\\.log)|(" + ZIPPED_LOG_REGEX + "))";

	private static final class DateAndIndexComparator implements Comparator<Path> {
		@Override
		public int compare(Path o1, Path o2) {
			final Matcher m1 = ZIPPED_ERROR_LOG_PATTERN.matcher(o1.toString());
			final Matcher m2 = ZIPPED_ERROR_LOG_PATTERN.matcher(o2.toString());

			if (m1.matches() && m2.matches()) {
				if (m1.group(1).equals(m2.group(1))) {
					return Integer.compare(Integer.parseInt(m1.group(2)), Integer.parseInt(m2.group(2)));
				} else {
					return m2.group(1).compareTo(m1.group(1));
				}
			} else if (m1.matches()) {
				return 1;
			} else {
				return m2.matches() ? -1 : 0;
			}
		}
	}

	/** Pattern for matching zipped error logs and their date and index. */
	private static final Pattern ZIPPED_ERROR_LOG_PATTERN = Pattern.compile(".*" + ZIPPED_LOG_REGEX);

	/** Logging string for errors. */
	private static final String ERROR_MESSAGE = "ERRM=>> "; //$NON-NLS-1$

	/** Logging string for warnings. */
	private static final String WARNING_MESSAGE = "WARN=>> "; //$NON-NLS-1$

	/** Logging string for traces. */
	private static final String TRACE_MESSAGE = "TRACE=>> "; //$NON-NLS-1$

	/** The real logging service is called from this interface */
	private SLF4JLogListener _logService = new SLF4JLogListener();

	/** A representation of the in memory log to get information, if a bug report should be created. */
	private InMemoryLog _inMemoryLog = new InMemoryLog();

	/**
	 * This class is necessary to determine if exceptions and exceptions, warnings and errors occur again.
	 */
	private RepetitionInformation _repitionInformation = new RepetitionInformation();

	/** the last Time, when logfile is modificated */
	private long _lastModificationOfLogFile = 0;

	/**
	 * Status used for monitoring the status of the errorHandler.
	 */
	private IStatus _statusErrorHandler = Status.OK_STATUS;

	/** Osgi Log reader service for receiving earlier bundle events for registration before active log service. */
	private AtomicReference<LogReaderService> _osgiLogReaderService = new AtomicReference<>();

	/**
	 * The location provider provides the path where the logs should be printed to.
	 */
	private AtomicReference<ILogFileLocationProvider> _locationProvider = new AtomicReference<>();

	/**
	 * Constructor.
	 */
	public SLF4JErrorHandler() {
		// Per default in-memory logging is on.
		this._inMemoryLog.enableLogging();
	}

	@Override
	public void createErrorLog() {
		// Nothing to do.
	}

	@Override
	public Collection<File> getLatestErrorLogs(int numberOfLogs) {
		return getLatestErrorLogs(numberOfLogs, null);
	}

	@Override
	public Collection<File> getLatestErrorLogs(int numberOfLogs, String date) {
		// A location provider must have been set first; until then the reference is null and this
		// throws NullPointerException.
		final File errorLogDir = this._locationProvider.get().getLogDir();

		// Files.walk descends into subdirectories and holds open directory handles, so
		// try-with-resources closes the stream. An IOException yields an empty list.
		try (Stream<Path> fileStream = Files.walk(errorLogDir.toPath());) {
			// Paths are made absolute and normalized before matching, because the regex must match
			// the whole path string and its leading ".*" covers the directory part. Names like
			// error.log or error.<four-digit year>-<two-digit month>-<index>.log.gz match.
			return internalGetLatestErrorLogs(numberOfLogs, fileStream);
		} catch (final IOException ex) {
			Log.logException("", ex); //$NON-NLS-1$
			return Collections.emptyList();
		}
	}

	/**
	 * Internal implemetation of getting the latest numberOfLogs logs from a stream of Path objects.
	 *
	 * @param numberOfLogs the maximum number a log to be found
	 * @param fileStream   the stream of paths
	 * @return the latest numberOfLos logs
	 */
	public Collection<File> internalGetLatestErrorLogs(int numberOfLogs, final Stream<Path> fileStream) {
		// Builds matcher.
		final PathMatcher pathMatcher = FileSystems.getDefault().getPathMatcher(
				"regex:" + ERROR_LOG_REGEX); //$NON-NLS-1$

		// Filters out non matching paths.
		// Sorts the paths according to the date and index of their error log.
		return fileStream.map((Path path) -> path.toAbsolutePath().normalize()).filter(pathMatcher::matches)
				.sorted(new DateAndIndexComparator())
				// Limits by number of error logs.
				.limit(numberOfLogs)
				// Converts error logs to file type.
				.map(Path::toFile).collect(Collectors.toList());
	}

	@Override
	public long getLastModificationOfLogFile() {
		return this._lastModificationOfLogFile;
	}

	/**
	 * Registers a listener at the OSGi log reader service, if one is bound.
	 */
	@Activate
	public void activateLogging() {
		// The listener is added only if a reader was bound before activation. A reader bound later
		// is only stored.
		if(this._osgiLogReaderService.get() != null) {
			this._osgiLogReaderService.get().addLogListener(new OSGiLogListener(this._logService));
		}
	}

	@Override
	public void errorMessage(String text) {
		errorMessage(text, true);
	}

	@Override
	public void errorMessage(String text, boolean intoLogFileIfNotRegisteredAsLogListener) {
		String messageText = text;
		final String endOfRepeatedErrorMessage = "(the same error is repeated)"; //$NON-NLS-1$
		if(messageText == null) {
			messageText = ""; //$NON-NLS-1$
		}
		// Worked sequence for texts "A", "A", "A", "B": the first "A" is written, the second is
		// written once with the repeat suffix and marks the error as repeated, the third is
		// dropped, and "B" resets the state and is written. A null text is handled as "", and an
		// empty text never counts as a repeat.
		if(this._repitionInformation.isRepeatedErrorMessage(messageText)) {
			messageText += endOfRepeatedErrorMessage;
		} else {
			this._repitionInformation.setLastErrorMessage(messageText);
			this._repitionInformation.setRepeatedError(false);
		}
		// The stored text stays the one without suffix, because it is only updated when a
		// different message arrives.
		if(this._repitionInformation.isRepeatedError()) {
			// Don't write message to log if last error message is the same
			return;
		} else if(messageText.endsWith(endOfRepeatedErrorMessage)) {
			this._repitionInformation.setRepeatedError(true);
		}

		// The in-memory error list and the log get the same prefixed text, so replayed entries
		// already carry the caller string.
		messageText = ERROR_MESSAGE + CallerStackCalculator.getCallerString() + " " + messageText; //$NON-NLS-1$
		this._inMemoryLog.addError(messageText);
		log(ILogService.Level.ERROR, messageText);
	}

	@Override
	public void writeLogFile(String text) {
		// This log message always goes to memory and to the physical log.
		this._inMemoryLog.addInfo(text);
		log(ILogService.Level.ALL, text);
	}

	private void log(ILogService.Level logLvl, String message) {
		this._logService.log(logLvl, message);
	}

	@Override
	public void writeThrowableToLogfile(Throwable theThrowable) {
		this._logService.log(theThrowable);
	}

	@Override
	public void trace(String text) {
			// Trace output goes only to the log service, never into the in-memory lists.
			log(ILogService.Level.TRACE, TRACE_MESSAGE + CallerStackCalculator.getCallerString() + " " + text); //$NON-NLS-1$
	}

	@Override
	public void warning(String text) {
		warning(text, true);
	}

	@Override
	public void warning(String text, boolean intoLogFileIfNotRegisteredAsLogListener) {
		String messageText=text;
		final String endOfRepeatedWarningMessage = " (the same warning is repeated ...)"; //$NON-NLS-1$
		if(messageText == null) {
			messageText = ""; //$NON-NLS-1$
		}

		// Same suppression as for errors: the second identical warning is written once with the
		// suffix, and further copies are dropped until a different warning arrives.
		if(this._repitionInformation.getLastWarningMessage().equals(messageText)) {
			messageText += endOfRepeatedWarningMessage;
		} else {
			this._repitionInformation.setLastWarningMessage(messageText);
			this._repitionInformation.setRepeatWarning(false);
		}
		if(this._repitionInformation.isRepeatWarning()) {
			// Don't write message to log if last warning message is the same
			return;
		} else if (messageText.endsWith(endOfRepeatedWarningMessage)){
			this._repitionInformation.setRepeatWarning(true);
		}

		messageText = WARNING_MESSAGE + " " + messageText; //$NON-NLS-1$

		this._inMemoryLog.addWarning(messageText);
		log(ILogService.Level.WARNING, messageText);
	}

	@Override
	public void logException(String text, Throwable theThrowable) {
		// The text is recorded as an exception and, through errorMessage, also as an error. It
		// also passes the error repetition filter.
		this._inMemoryLog.addException(text);
		errorMessage(text);

		if(theThrowable != null) {
			// For a chain of GException wrappers, the inner exceptions are written first, from the
			// outer wrapper's cause inwards, and the outer throwable last.
			if(theThrowable instanceof GException) {
				Exception subException = ((GException)theThrowable).getException();
				while(subException != null) {
					checkRepetitionAndLogException(subException);
					if(subException instanceof GException) {
						subException = ((GException)subException).getException();
					} else {
						subException = null;
					}
				}
			}
			checkRepetitionAndLogException(theThrowable);
		}
	}

	/**
	 * Before an exception is logged it is checked if it occurs more than once. In case it is repeated the exceptions
	 * is not logged in order to have a more clear log and to improve the runtime.
	 * @param theThrowable exception to be logged
	 */
	private void checkRepetitionAndLogException(Throwable theThrowable) {
		// A repeat is written as a short error line instead of the full trace. That line itself
		// goes through the error repetition filter.
		if(isExceptionRepeated(theThrowable)) {
			errorMessage("The same exception occurs. Stacktrace see above. " + theThrowable); //$NON-NLS-1$
		} else {
			writeThrowableToLogfile(theThrowable);
		}
	}

	/**
	 * Checks for a given Throwable if it is the same as the last exception.
	 * @param theThrowable the check Throwable
	 * @return true: is the same exception/stack trace like the last one
	 */
	private boolean isExceptionRepeated(Throwable theThrowable) {
		boolean isRepeatException;
		final StackTraceElement[] currentStackTrace = theThrowable.getStackTrace();

		isRepeatException = isSameStackTrace(this._repitionInformation.getLastExceptionStackTrace(),
				currentStackTrace);

		// The stored trace is only replaced by a different one, so only back-to-back duplicates
		// count. Example: traces X, X, Y, X give full, short, full, full.
		if(!isRepeatException) {
			this._repitionInformation.setLastExceptionStackTrace(currentStackTrace);
		}
		return isRepeatException;
	}

	/**
	 * Checks two stack traces for equality.
	 * @param lastExceptionStackTrace first stack trace
	 * @param currentStackTrace second stack trace
	 * @return true if they are the same stack trace
	 */
	public static boolean isSameStackTrace(StackTraceElement[] lastExceptionStackTrace,
			StackTraceElement[] currentStackTrace) {
		boolean isSameStackTrace = false;
		// Traces match only with equal length and equal elements at every position. A null stored
		// trace never matches.
		if(lastExceptionStackTrace == null) {
			isSameStackTrace = false;
		} else if(currentStackTrace == null || currentStackTrace.length != lastExceptionStackTrace.length) {
			isSameStackTrace = false;
		} else {
			// The comparison is made because the trace messages of different exceptions are similar
			// but the stack trace differs from a certain position on.
			isSameStackTrace = true;
			for(int i = 0; i < currentStackTrace.length; i++) {
				if(!currentStackTrace[i].equals(lastExceptionStackTrace[i])) {
					isSameStackTrace = false;
					break;
				}
			}
		}
		return isSameStackTrace;
	}

	@Override
	public List<String> getExceptionLog() {
		return this._inMemoryLog.getExceptionLog();
	}

	@Override
	public List<String> getWarningLog() {
		return this._inMemoryLog.getWarningLog();
	}

	@Override
	public List<String> getErrorLog() {
		return this._inMemoryLog.getErrorLog();
	}

	@Override
	public List<String> getInfoLog() {
		return this._inMemoryLog.getInfoLog();
	}

	@Override
	public void enableLogExceptions() {
		this._inMemoryLog.enableLogExceptions();
	}

	@Override
	public void enableLogInfos() {
		this._inMemoryLog.enableLogInfos();
	}

	@Override
	public void enableLogErrors() {
		this._inMemoryLog.enableLogErrors();
	}

	@Override
	public void enableLogErrorsForThread() {
		this._inMemoryLog.enableLogErrorsForThread();
	}

	@Override
	public void enableLogFollowingWarnings() {
		this._inMemoryLog.enableLogWarnings();
	}

	@Override
	public void resetLastErrorMessage() {
		// initialize _lastErrorMessage
		this._repitionInformation.setLastErrorMessage("");
	}

	@Override
	public void resetLastWarningMessage() {
		// initialize _lastWarningMessage
		this._repitionInformation.setLastWarningMessage("");
	}

	@Override
	public void errorMessageWithStacktrace(boolean filterCallingClass, String callingWrapper, String text) {
		final StringBuilder textToLog = new StringBuilder(text);
		final StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
		String classNameToFilter = null;
		boolean filteringDone = !filterCallingClass;
		boolean skippedWrapper = callingWrapper == null;
		// First is Thread.getStackTrace, second is the method errorMessageWithStacktrace
		for(final StackTraceElement stackTraceElement : Arrays.asList(stackTraceElements).subList(2,
				stackTraceElements.length)) {
			// Frames of the callingWrapper class at the top are skipped first. Then, if
			// filterCallingClass is set, the first remaining class and its directly following frames
			// are skipped too. Example: below this method Wrapper.a, Wrapper.b, Foo.x, Foo.y,
			// Bar.z with callingWrapper "Wrapper" and filterCallingClass true append only Bar.z.
			if(!skippedWrapper) {
				if(stackTraceElement.getClassName().equals(callingWrapper)) {
					continue;
				}
				skippedWrapper = true;
			}
			if(!filteringDone) {
				if(classNameToFilter == null) {
					classNameToFilter = stackTraceElement.getClassName();
					continue;
				}
				if(classNameToFilter.equals(stackTraceElement.getClassName())) {
					continue;
				}
				filteringDone = true;
			}
			textToLog.append(System.getProperty("line.separator") + "\t" + stackTraceElement); //$NON-NLS-1$ //$NON-NLS-2$
		}
		errorMessage(textToLog.toString());
	}

	@Override
	public IStatus getStatusErrorHandler() {
		return this._statusErrorHandler;
	}

	@Override
	public void infoText(String infoText) {
		writeLogFile(infoText);
	}

	@Override
	public boolean isBugReportErrorWarningLoggingActive() {
		return this._inMemoryLog.isBugReportErrorWarningLoggingActive();
	}

	@Override
	public void setBugReportErrorWarningLoggingActive(boolean bugReportErrorWarningLoggingActive) {
		this._inMemoryLog.setBugReportErrorWarningLoggingActive(bugReportErrorWarningLoggingActive);
	}

	@Override
	public void enableLoggingByLogLevel(String logLevel) {
		if(logLevel != null) {
			// Choosing a level clears the error/warning-only flag before the level lists are
			// enabled. A null level changes nothing.
			setBugReportErrorWarningLoggingActive(false);
			this._inMemoryLog.enableLoggingByLevel(logLevel);
		}
	}

	@Override
	public void disableLogExceptionsErrorsWarnings() {
		this._inMemoryLog.disableLogging();
	}

	@Override
	public void init(PrintStream originalSystemOut, PrintStream originalSystemErr) {
		// No need to do anything.
	}

	@Override
	public void setNewLogFileLocationProvider(ILogFileLocationProvider locationProvider) {
		// A null provider throws NullPointerException here. The provider is stored and the backend
		// notified before replay runs, so replay is the last step.
		if(locationProvider.getStatus().isOK() == false) {
			this._statusErrorHandler = new Status(IStatus.ERROR, LogActivator.PLUGIN_ID,
					"No valid implementation of ILogFileLocationProvider"); //$NON-NLS-1$
		} else {
			this._statusErrorHandler = Status.OK_STATUS;
		}
		this._locationProvider.set(locationProvider);
		this._logService.notifyLoggingBackendInitialized();
		replay();
	}

	@Reference(cardinality=ReferenceCardinality.OPTIONAL, policy=ReferencePolicy.DYNAMIC)
	public void bindOsgiLogReaderService(LogReaderService osgiLogService) {
		this._osgiLogReaderService.set(osgiLogService);
	}

	public void unbindOsgiLogReaderService(LogReaderService osgiLogService) {
		// compareAndSet clears the reference only if it still holds this instance, so unbinding an
		// old reader after a newer one was bound keeps the newer one.
		this._osgiLogReaderService.compareAndSet(osgiLogService, null);
	}

	/**
	 * Prints log messages which occured before the log service has been bound to console and file. The messages will be
	 * logged to the same destinations including the console but with the prefix "REPLAY >>>>".
	 */
	/* package */ void replay() {
		// Both branches turn the in-memory lists off, so later messages are not buffered until an
		// enable call. Replayed lines go only to the log service, not back into memory.
		if (!this._inMemoryLog.hasLogsRecorded()) {
			// there were no log messages happened - so nothing has to be replayd
			// Make sure that the inMemoryLogging is deactivated
			this._inMemoryLog.disableLogging();
			return;
		} else {
			log(ILogService.Level.INFO, "Replaying missing log messages (start)"); //$NON-NLS-1$
		}
		replayLog(ILogService.Level.INFO, this._inMemoryLog.getInfoLog());
		replayLog(ILogService.Level.WARNING, this._inMemoryLog.getWarningLog());
		replayLog(ILogService.Level.ERROR, this._inMemoryLog.getErrorLog());
		// Exceptions are replayed at ERROR level after infos, warnings and errors, so replay order
		// follows the level, not the original order.
		replayLog(ILogService.Level.ERROR, this._inMemoryLog.getExceptionLog());
		log(ILogService.Level.INFO, "Replaying missing log messages (end)"); //$NON-NLS-1$
		this._inMemoryLog.disableLogging();			
	}

	private void replayLog(ILogService.Level level, List<String> log) {
		for(String s : log) {
			log(level, "REPLAY >>>>" + s); //$NON-NLS-1$
		}
	}

	@Override
	public String getLogFilePath() {
		return this._locationProvider.get().getLogFile().getAbsolutePath();
	}

	@Override
	public String getPrivateLogFilePath() {
		final File logFile = this._locationProvider.get().getPrivateLogFile();
		// A missing private log file yields null instead of an exception.
		return logFile != null ? logFile.getAbsolutePath() : null;
	}

	@Override
	public File getLogFileDirectory() {
		return this._locationProvider.get().getLogFile().getAbsoluteFile().getParentFile();
	}

	@Override
	public File getPrivateLogFileDirectory() {
		final File logFile = this._locationProvider.get().getPrivateLogFile();
		if (logFile != null) {
			return logFile.getAbsoluteFile().getParentFile();
		} else {
			return null;
		}
	}
}
