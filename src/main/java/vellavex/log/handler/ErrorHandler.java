/*
 * Collects error, warning, trace, info and exception messages, stamps them through GTimeSupport
 * with the calling stack frame, prints them to the console streams captured at construction or in
 * init, and appends them to a log file in the workspace log folder. When an ILogService is bound,
 * console printing is skipped and writes go to that service instead. createErrorLog must run first
 * to pick or roll the numbered file, open an appending UTF-8 stream and redirect System.out and
 * System.err through duplicating streams; closeLogFile undoes the redirect. Identical consecutive
 * errors, warnings and stack traces are collapsed, and enable methods switch on capture of message
 * texts into in-memory lists.
 */
package vellavex.log.handler;

import vellavex.log.Log;
import vellavex.log.LogActivator;
import vellavex.log.LogFileHandlerExtensionPointEvaluator;
import vellavex.log.LogLevelEnum;
import vellavex.log.exception.GException;
import vellavex.log.time.GTimeSupport;
import vellavex.log.utility.DuplicatingPrintStream;
import vellavex.log.utility.WorkBenchWorkspaceHelper;

import com.vector.annotations.obfuscation.Keep;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.log.LogReaderService;

/**
 * This class has an internal structure which is responsible for handling errors.
 *
 */
@Deprecated
@Keep
public class ErrorHandler implements IErrorHandler, ICloseableErrorHandler {

	/**
	 * Size limit in bytes, 1024 * 1024 * 100 = 104857600. A file above it is closed and logging
	 * continues in the next numbered part.
	 */
	private static final int MAX_LOG_SIZE = 1024 * 1024 * 100;

	/**
	 * Whether trace messages are written
	 */
	private boolean _trace = true;

	/**
	 * Chosen by createErrorLog; getLogFilePath, getLogFileDirectory and ensureMaxLogSize
	 * dereference it, so they require createErrorLog to have run first.
	 */
	private File _logFile;
	private PrintStream _logFileStream;
	/**
	 * Guards opening, writing, rolling and closing of _logFileStream, together with the swap of
	 * System.out and System.err.
	 */
	private Object _streamSync = new Object();

	private static final String _errorlogFileName = "error";

	/**
	 * Directory, relative to the workspace, in which the error logs are saved.
	 */
	public static final String ERRORLOG_DIR_NAME = "logs";

	/**
	 * Counts every warning call, including suppressed repeats, so the NR numbers in the output can
	 * skip values.
	 */
	private int _numberOfWarningsSinceStartup = 0;
	private final List<String>  _exceptionLog          = new ArrayList<>();
	private final List<String>  _errorLog              = new ArrayList<>();
	private final List<String>  _warningLog            = new ArrayList<>();
	private final List<String>  _infoLog               = new ArrayList<>();
	private boolean             _logException          = false;
	private boolean             _logErrors             = false;
	private boolean             _logWarnings           = false;
	private boolean             _logInfos           = false;
	
	/**
	 * Only stored and returned here; enableLoggingByLogLevel resets it to false.
	 */
	private boolean 			_bugReportErrorWarningLoggingActive	= false;

	private String              _lastErrorMessage      = "";
	private boolean             _isRepeatedError       = false;
	private String              _lastWarningMessage    = "";
	private boolean             _isRepeatWarning;
	/**
	 * Only the most recent trace is kept, so two different exceptions that alternate are each
	 * printed in full every time.
	 */
	private StackTraceElement[] _lastExceptionStackTrace = null;
	private boolean             _errorInGUIenable = true;
	private boolean             _warningInGUIenable = true;

	private PrintStream _originalSystemOut;
	private PrintStream _originalSystemErr;

	/**
	 * Stays 0 unless the file chosen by createLogFile already existed, in which case it holds that
	 * file's timestamp from before this session appended to it.
	 */
	private long _lastModificationOfLogFile = 0L;
	
	/**
	 * Remains OK_STATUS unless createErrorLog fails to create or open the file.
	 */
	private IStatus _statusErrorHandler = Status.OK_STATUS;
	
	private ILogService _logService;
	/**
	 * Thread whose error texts are captured into _errorLog even while _logErrors is false; -1
	 * means no such thread.
	 */
	private long _logErrorsThreadId = -1;
	
	private boolean _alreadyLoggedWrongFlagMessage = false;
	
	private AtomicReference<LogReaderService> _osgiLogReaderService = new AtomicReference<>();
	/**
	 * Registered with the log reader service in init, and only if that service was already bound
	 * at that moment.
	 */
	private OSGiLogListener _osgiLogListener = new OSGiLogListener(null);

	/**
	 * Keeps the console streams as they are at construction, so that console output can still
	 * bypass the file after System.out and System.err are replaced.
	 */
	public ErrorHandler() {
		_originalSystemOut = System.out;
		_originalSystemErr = System.err;
		GTimeSupport.start();
	}

	/**
	 * Falls back to a File built from the relative path when the workspace helper throws
	 * IllegalStateException, for example outside a running workspace.
	 */
	private static File getFileInWorkspacResourceAsFile(final String filepath) {
		try {
		    return WorkBenchWorkspaceHelper.getFileInWorkspaceResourceAsFile(filepath, new NullProgressMonitor());
		} catch (IllegalStateException e) {
		    return new File(filepath);
		}
	}
	
	private static File getProjectAsFile(final String filepath) {
		try {
			return WorkBenchWorkspaceHelper.getProjectAsFile(filepath);
		} catch (IllegalStateException e) {
		    return new File(filepath);
		}
	}

	@Override
	public void createErrorLog() {
		// With a log service bound, no file is opened and System streams are not redirected.
		if (_logService == null) {
			try {
				_logFile = createLogFile();
			} catch (Exception ex) {
				ex.printStackTrace(_originalSystemErr);
				_originalSystemOut.println(GTimeSupport.getCurrentThreadInfo() + " Cannot create log file");
				_statusErrorHandler = new Status(IStatus.ERROR, LogActivator.PLUGIN_ID, "Cannot create log file");
				return;
			}

			// Hands the chosen file to the extension-point evaluator before this class opens any
			// stream on it.
			LogFileHandlerExtensionPointEvaluator.getInstance().earlyLogFileHandling(_logFile);

			try {
				synchronized (_streamSync) {
					// Opens in append mode, so a part reused from earlier in the same month keeps
					// its content. Autoflush is off, so every writer below flushes explicitly.
					_logFileStream = new PrintStream(new BufferedOutputStream(new FileOutputStream(_logFile, true)), false, StandardCharsets.UTF_8.name());
					_logFileStream.print("\n\n*********************************************\n");
					_logFileStream.print("error messages of ");
					_logFileStream.print(new Date().toString() + ":\n");
					_logFileStream.flush();
					// From here on, everything printed to System.out or System.err is also written
					// to the log file.
					System.setOut(new DuplicatingPrintStream(_logFileStream, _originalSystemOut, true));
					System.setErr(new DuplicatingPrintStream(_logFileStream, _originalSystemErr, true));
				}
			} catch (Exception ex) {
				ex.printStackTrace(_originalSystemErr);
				_originalSystemOut.println(GTimeSupport.getCurrentThreadInfo() + " Cannot open error log file " + _logFile.getAbsolutePath());
				_statusErrorHandler = new Status(IStatus.ERROR, LogActivator.PLUGIN_ID, "Cannot open error log file " + _logFile.getAbsolutePath());
			}
		}
		
		// Runs on every call, including each roll-over triggered by ensureMaxLogSize.
		logException("Trying to log while the logging framework is not fully initialized. Using default error handler as fallback.", new IllegalStateException());
	}
	
	/**
	 * Called after each write while _streamSync is held; the nested lock taken here and in
	 * createErrorLog is reentrant for the same thread. Reopening makes createLogFile see the
	 * oversized part and move to the next number.
	 */
	private void ensureMaxLogSize() {
	    if (_logFile.length() > MAX_LOG_SIZE) {
    		synchronized (_streamSync) {
    			_logFileStream.close();
				createErrorLog();
    		}
	    }
	}

	/**
	 * The name is built from the year and month plus a three-digit part. The latest part of the
	 * current month is reused unless it exceeds MAX_LOG_SIZE, in which case part + 1 is used; a
	 * month with no files starts at part 0, written as 000.
	 */
	private File createLogFile() throws IOException {
		SimpleDateFormat directoryFormatter = new SimpleDateFormat("yyyy_MM", Locale.GERMANY);
		Date currentDate = new Date();
		String currentFormattedDate = directoryFormatter.format(currentDate);
		Collection<File> latestErrorLogs = getLatestErrorLogs(1, currentFormattedDate);
		int nextPart = 0;
		if (!latestErrorLogs.isEmpty()) {
			File currentLogFile = latestErrorLogs.iterator().next();
			nextPart = extractPart(currentLogFile);
			long size = currentLogFile.length();
			if (size > MAX_LOG_SIZE) {
				nextPart++;
			}
		}
		String completeLogFilePath = getLogFilePath(currentFormattedDate, nextPart);
		File completeLogFile = getFileInWorkspacResourceAsFile(completeLogFilePath);
		if (completeLogFile.exists()) {
			_lastModificationOfLogFile = completeLogFile.lastModified();
		}
		File absoluteLogFilePath = completeLogFile.getAbsoluteFile();
		// Creates the missing log folder, so the first run in a new workspace still gets a file.
		if (!absoluteLogFilePath.exists() && !absoluteLogFilePath.getParentFile().exists()) {
			Files.createDirectories(absoluteLogFilePath.getParentFile().toPath());
		}
		return completeLogFile;
	}

	private int extractPart(File next) {
		return extractPart(next.getName());
	}

	/**
	 * Strips the four characters of ".log" and parses the last underscore-separated piece:
	 * "error_X_Y_007.log" gives "007", then 7. A non-numeric piece throws NumberFormatException,
	 * which the directory filter relies on to reject names.
	 */
	private int extractPart(String fileName) {
		String substring = fileName.substring(0, fileName.length() - 4);
		String[] split = substring.split("_");
		String part = split[split.length - 1 ];
		return Integer.parseInt(part);
	}

	@Override
	public Collection<File> getLatestErrorLogs(int count) {
		return getLatestErrorLogs(count, null);
	}

	@Override
	public Collection<File> getLatestErrorLogs(int count, String date) {
		Collection<File> latestLogFiles = new HashSet<>();
		String errorLogFileStart = _errorlogFileName + "_" + (date == null ? "" : date + "_");
		File errorLogDir = getProjectAsFile(ERRORLOG_DIR_NAME);
		File[] logFiles = errorLogDir.listFiles((dir, name) -> {
			boolean result = false;
			if (name.endsWith(".log") && name.startsWith(errorLogFileStart)) {
				try {
					extractPart(name);
					result = true;
				} catch (NumberFormatException e) {
					// most probably no valid filename format.
				}
			}
			return result;
		});
		// listFiles returns null when the folder does not exist, which is treated as a first start
		// with no logs.
		if (logFiles == null) {
			_originalSystemOut.println("No log-folder at " + errorLogDir.getAbsolutePath() + ". Suppose first tool-start.");
			return Collections.emptySet();
		}
		List<File> fileList = Arrays.asList(logFiles);
		Collections.sort(fileList, (File o1, File o2) -> o1.compareTo(o2));
		ListIterator<File> listIterator = fileList.listIterator(fileList.size());
		while (listIterator.hasPrevious()) {
			latestLogFiles.add(listIterator.previous());
			if (latestLogFiles.size() >= count) {
				break;
			}
		}
		return latestLogFiles;
	}

	/**
	 * Pads the part to at least three digits through the default-locale NumberFormat: 7 gives
	 * "007" and 42 gives "042".
	 */
	private String getLogFilePath(String currentFormattedDate, int part) {
		NumberFormat instance = NumberFormat.getInstance();
		int minimumIntegerDigits = instance.getMinimumIntegerDigits();
		instance.setMinimumIntegerDigits(3);
		String formattedPart = instance.format(part);
		instance.setMinimumIntegerDigits(minimumIntegerDigits);
		return ERRORLOG_DIR_NAME + "/" + _errorlogFileName + "_" + currentFormattedDate + "_" + formattedPart + ".log";
	}

	@Override
	public String getLogFilePath() {
		return _logFile.getAbsolutePath();
	}

	@Override
	public File getLogFileDirectory() {
		return _logFile.getAbsoluteFile().getParentFile();
	}

	@Override
	public String getPrivateLogFilePath() {
		return null;
	}

	@Override
	public File getPrivateLogFileDirectory() {
		return null;
	}

	@Override
	public long getLastModificationOfLogFile() {
		return _lastModificationOfLogFile;
	}

	@Override
	public void closeLogFile() {
		try {
			synchronized (_streamSync) {
				if (_logFileStream != null) {
					_logFileStream.close();
					_logFileStream = null;
					System.setOut(_originalSystemOut);
					System.setErr(_originalSystemErr);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void init(PrintStream originalSystemOut, PrintStream originalSystemErr) {
		_originalSystemOut = originalSystemOut;
		_originalSystemErr = originalSystemErr;
		// Boolean.parseBoolean is true only for "true", ignoring case, so -DnoTrace=true disables
		// trace while any other value keeps it enabled.
		String noTraceProperty = System.getProperty("noTrace");
		if (noTraceProperty != null) {
			_trace = !Boolean.parseBoolean(noTraceProperty);
		}
		if (_osgiLogReaderService.get() != null) {
			_osgiLogReaderService.get().addLogListener(_osgiLogListener);
		}
	}

	@Override
	public void errorMessage(String theText) {
		errorMessage(theText, true);
	}

	/* (non-Javadoc)
	 * @see vellavex.log.handler.IErrorHandler#errorMessage(java.lang.String, boolean)
	 */
	@Override
	public void errorMessage(String theText, boolean intoLogFile) {
		String text = theText;
		if (text == null) {
			text = "";
		}
		String repeatMessage = "(the same error is repeated)";
		// Empty texts never count as repeats. For "A", "A", "A", the first is logged plainly, the
		// second is logged with the repeat suffix and sets _isRepeatedError, and the third returns
		// here. Any different text resets the state.
		if (!_lastErrorMessage.isEmpty() && _lastErrorMessage.equals(text)) {
			text += repeatMessage;	// just add repeat message to last message
		}
		else {
			_lastErrorMessage = text;
			_isRepeatedError = false;
		}
		if (_isRepeatedError) {
			return;
		}
		if (text.endsWith(repeatMessage)) {
			_isRepeatedError = true;
		}
		// Captures the raw text, without timestamp or caller, when capture is on globally or for
		// the thread set by enableLogErrorsForThread.
		if (_logErrors || (_logErrorsThreadId > -1 && _logErrorsThreadId == Thread.currentThread().getId())) {
			_errorLog.add(text);
		}
		text = GTimeSupport.getGlobalTime("ERRM=>>" + getCallerString() + " " + text);
		if (_logService == null) {
		_originalSystemErr.println(text);
		}
		if (intoLogFile) {
			writeLogFile(ILogService.Level.ERROR, text);
		}
		if (_errorInGUIenable && !text.equals("")) {
			if (!text.equals(repeatMessage)) {
			}
		}
	}



	/* (non-Javadoc)
	 * @see vellavex.log.handler.IErrorHandler#writeLogFile(java.lang.String)
	 */
	@Override
	public void writeLogFile(String theText) {
		writeLogFile(ILogService.Level.ALL, theText);
	}

	/**
	 * Delegates to the bound log service if present; otherwise it appends to the open stream and
	 * then checks the size limit. Any exception is swallowed, so a logging failure never reaches
	 * the caller.
	 */
	private void writeLogFile(ILogService.Level level, String theText) {
		try {
			if (_logService != null) {
				_logService.log(level, theText);
			} else {
			synchronized (_streamSync) {
				if (_logFileStream != null) {
					_logFileStream.print(theText + "\n");
					_logFileStream.flush();
					ensureMaxLogSize();
				}
			}
			}
		} catch (Exception e) {
		}
	}

	/* (non-Javadoc)
	 * @see vellavex.log.handler.IErrorHandler#writeThrowableToLogfile(java.lang.Throwable)
	 */
	@Override
	public void writeThrowableToLogfile(final Throwable exception) {
		// Follows the same routing as writeLogFile: the bound log service first, otherwise the
		// file stream followed by the size check, with all exceptions swallowed.
		try {
			if (_logService != null) {
				_logService.log(exception);
			} else {
			synchronized (_streamSync) {
				if (_logFileStream != null) {
					exception.printStackTrace(_logFileStream);
					_logFileStream.flush();
					ensureMaxLogSize();
				}
			}
			}
		} catch (Exception e) {
		}
	}

	/* (non-Javadoc)
	 * @see vellavex.log.handler.IErrorHandler#trace(java.lang.String)
	 */
	@Override
	public void trace(String theText) {
		String text = theText;
		// When tracing is off, nothing at all is produced, including nothing in the log file.
		if (_trace) {
			if (text == null) {
				text = "";
			}
			String traceMessage = GTimeSupport.getGlobalTime("TRACE=>>" + getCallerString() + " " + text);
			if (_logService == null) {
			_originalSystemOut.println(traceMessage);
			}
			writeLogFile(ILogService.Level.TRACE, traceMessage);
		}
	}

	/* (non-Javadoc)
	 * @see vellavex.log.handler.IErrorHandler#warning(java.lang.String)
	 */

	@Override
	public void warning(String theText) {
		warning(theText, true);
	}

	/* (non-Javadoc)
	 * @see vellavex.log.handler.IErrorHandler#warning(java.lang.String, boolean)
	 */
	@Override
	public void warning(String theText, boolean intoLogFile) {
		String text = theText;
		if (text == null) {
			text = "";
		}
		_numberOfWarningsSinceStartup++;
		String repeatMessage = " (the same warning is repeated ...)";
		// Unlike errorMessage, there is no check for empty text here. Because _lastWarningMessage
		// starts empty, a first null or empty warning already gets the repeat suffix.
		if (_lastWarningMessage.equals(text)) {
			text += repeatMessage;
		}
		else {
			_lastWarningMessage = text;
			_isRepeatWarning = false;
		}		
		if (_isRepeatWarning) {
			return;
		}
		if (text.endsWith(repeatMessage)) {
			_isRepeatWarning = true;
		}
		if (_logWarnings) {
			_warningLog.add(text);
		}
		String warnMessage = GTimeSupport.getGlobalTime("WARNING NR" + _numberOfWarningsSinceStartup + "=>>" + getCallerString() + " " + text);
		if (_logService == null) {
		_originalSystemErr.println(warnMessage);
		}
		if (intoLogFile) {
			writeLogFile(ILogService.Level.WARNING, warnMessage);
		}
	}

	@Override
	public void logException(String message, Throwable exception) {
		if (_logException) {
			_exceptionLog.add(message);
		}
		errorMessage(message);
		if (exception != null) {
			if (exception instanceof GException) {
				Exception wrapper = ((GException)exception).getException();
				while (wrapper != null) {
				    checkRepetitionAndLogException(wrapper);
				    if (wrapper instanceof GException) {
				    	wrapper = ((GException)wrapper).getException(); 
				    } else {
				    	wrapper = null;
				    }
				}
			}
			checkRepetitionAndLogException(exception);
		}
	}

	private void checkRepetitionAndLogException(Throwable exception) {
		if (isExceptionRepeated(exception)) {
			// A stack trace equal to the previous one is reduced to a one-line error message
			// instead of being printed again in full.
			errorMessage("The same exception occurs. Stacktrace see above. " + exception);
		} else {
			if (_logService == null) {
		        exception.printStackTrace(_originalSystemErr);
			}
			writeThrowableToLogfile(exception);
		}
	}

	private boolean isExceptionRepeated(Throwable exception) {
		StackTraceElement[] currentStackTrace = exception.getStackTrace();
		boolean isRepeatException = isSameStackTrace(this._lastExceptionStackTrace, currentStackTrace);
		if (!isRepeatException) {
			this._lastExceptionStackTrace = currentStackTrace;
		}
		return isRepeatException;
	}

	/**
	 * Returns false when there is no previous trace, and true only for arrays of equal length
	 * whose elements are equal position by position.
	 */
	public static boolean isSameStackTrace(StackTraceElement[] lastExceptionStackTrace, StackTraceElement[] currentStackTrace) {
		boolean isSameStackTrace = false;
		if (lastExceptionStackTrace == null) {
			return false;
		}
		if (currentStackTrace != null && currentStackTrace.length == lastExceptionStackTrace.length)
		{
			isSameStackTrace = true;
			for (int i = 0; i < currentStackTrace.length; i++) {
				if (!currentStackTrace[i].equals(lastExceptionStackTrace[i])) {
					isSameStackTrace = false;
					break;
				}
			}
		}
		return isSameStackTrace;
	}

	/**
	 * Frame 0 is getStackTrace, frame 1 is this method and frame 2 is the logging method, so the
	 * search starts at index 3 and then skips frames whose text starts with the handler class name
	 * or any of the fixed wrapper prefixes. Running off the end of the array throws, and the
	 * exception is turned into the fallback text.
	 */
	public static String getCallerString() {
		try {
			StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
			int index = 0;
			if (stackTrace.length > 2) {
				index = 2;
			}
			if (stackTrace.length > 3) {
				index = 3;
			}
			String line = stackTrace[index].toString();
			// startsWith on the whole frame text also matches other classes whose names begin with
			// the same prefix.
			while (line.startsWith("vellavex.log.handler.ErrorHandler")) 
			{
				index++;
				line = stackTrace[index].toString();
			}
			while (line.startsWith("vellavex.log.Log")) 
			{
				index++;
				line = stackTrace[index].toString();
			}
			while (line.startsWith("com.vector.easee.modelmanagement.server.log.ServerLog")) 
			{
				index++;
				line = stackTrace[index].toString();
				if (!line.startsWith("com.vector.easee.modelmanagement.server.log.ServerLog")) {
					// Shortens the first frame outside the server log class to its last three
					// dot-separated pieces: "a.b.C.run(C.java:12)" becomes "C.run(C.java:12)".
					String[] split = line.split("\\.");
					line = split[split.length-3] + "." + split[split.length-2] + "." + split[split.length-1];
				}
			}
			while (line.startsWith("com.itiv.generalStore.GMediator.trace")) 
			{
				index++;
				line = stackTrace[index].toString();
			}
			while (line.startsWith("com.itiv.generalStore.GMediator.warning")) 
			{
				index++;
				line = stackTrace[index].toString();
			}
			while (line.startsWith("com.itiv.generalStore.GMediator.errorMessage")) 
			{
				index++;
				line = stackTrace[index].toString();
			}
			while (line.startsWith("com.itiv.generalStore.GMediator.logException")) 
			{
				index++;
				line = stackTrace[index].toString();
			}
			while (line.startsWith("vellavex.utilities.timing")) 
			{
				index++;
				line = stackTrace[index].toString();
			}
			return ("[at " + line + ']');
		} catch (Exception e) {
			return "It was not possible to get the caller string: " + e.getMessage();
		}
	}

	@Override
	public List<String> getExceptionLog() {
		// Returns the live internal list, so callers see later additions and clears made by the
		// enable and disable methods. The same holds for the other three getters.
		return _exceptionLog;
	}

	@Override
	public List<String> getWarningLog() {
		return _warningLog;
	}

	@Override
	public List<String> getErrorLog() {
		return _errorLog;
	}

	@Override
    public List<String> getInfoLog() {
        return _infoLog;
    }
	
	@Override
	public void enableLogExceptions() {
		_logException = true;
		// Each enable method also clears its list, so capture always starts empty.
		_exceptionLog.clear();
	}

	@Override
	public void enableLogInfos() {
		_logInfos = true;
		_infoLog.clear();
	}

	@Override
	public void enableLogErrors() {
		_logErrors = true;
		_errorLog.clear();
	}
	
	@Override
	public void enableLogErrorsForThread() {
		_logErrorsThreadId  = Thread.currentThread().getId();
		_errorLog.clear();
	}

	@Override
	public void enableLogFollowingWarnings() {
		_logWarnings = true;
		_warningLog.clear();
	}

	public void setErrorInGUIenable(boolean theErrorInGUIenable) {
		_errorInGUIenable = theErrorInGUIenable;
	}

	public void setWarningInGUIenable(boolean theWarningInGUIenable) {
		_warningInGUIenable = theWarningInGUIenable;
	}

	/* (non-Javadoc)
	 * @see vellavex.log.handler.IErrorHandler#resetLastErrorMessage()
	 */
	@Override
	public void resetLastErrorMessage() {
		_lastErrorMessage = "";	
	}

	/* (non-Javadoc)
	 * @see vellavex.log.handler.IErrorHandler#resetLastWarningMessage()
	 */
	@Override
	public void resetLastWarningMessage() {
		_lastWarningMessage = "";	
	}

	/* (non-Javadoc)
	 * @see vellavex.log.handler.IErrorHandler#errorMessageWithStacktrace(boolean, java.lang.String, java.lang.String)
	 */
	@Override
	public void errorMessageWithStacktrace(boolean filterCallingClass, String callingWrapper, String text) {	
		// subList(2) drops getStackTrace and this method. Leading frames of callingWrapper are
		// then skipped, and if filterCallingClass is set, so is the first run of frames from the
		// next class. Every remaining frame is appended on its own tab-indented line.
		StringBuilder textToLog = new StringBuilder(text);		
		StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
		
		String classNameToFilter = null;
		boolean filteringDone = !filterCallingClass;
		boolean skippedWrapper = callingWrapper == null;
		for (StackTraceElement stackTraceElement : Arrays.asList(stackTraceElements).subList(2, stackTraceElements.length)) {
			if (!skippedWrapper) {
				if (stackTraceElement.getClassName().equals(callingWrapper)) {
					continue;
				}
				skippedWrapper = true;
			}
			if (!filteringDone) { 
				if (classNameToFilter == null) {
					classNameToFilter = stackTraceElement.getClassName();
					continue;
				}
				if (classNameToFilter.equals(stackTraceElement.getClassName())) {
					continue;
				}
				filteringDone = true;
			}
			textToLog.append(System.getProperty("line.separator") + "\t" + stackTraceElement);
		}
		errorMessage(textToLog.toString());
	}

	
	/**
	 * Returns the current status of this {@link ErrorHandler}. Must only be interpreted if {@link #createErrorLog()} has already been invoked.
	 * @return the current status of this {@link ErrorHandler}.
	 */
	@Override
	public IStatus getStatusErrorHandler() {
		return _statusErrorHandler;
	}
	
	
	/**
	 * Dynamic optional reference; while a service is bound, console printing is skipped and all
	 * file writes are routed to it.
	 */
	@Reference(cardinality = ReferenceCardinality.OPTIONAL, policy = ReferencePolicy.DYNAMIC)
	public void bindLogService(ILogService logService) {
		_logService = logService;
	}
	
	public void unbindLogService(ILogService logService) {
		_logService = null;
	}
	
	@Reference(cardinality = ReferenceCardinality.OPTIONAL, policy = ReferencePolicy.DYNAMIC)
	public void bindOsgiLogReaderService(LogReaderService osgiLogService) {
		_osgiLogReaderService.set(osgiLogService);
	}
	
	public void unbindOsgiLogReaderService(LogReaderService osgiLogService) {
		// compareAndSet clears the reference only if the departing service is still the one bound,
		// so a replacement bound first is kept.
		_osgiLogReaderService.compareAndSet(osgiLogService, null);
	}

	@Override
	public void infoText(String text) {
		// The timestamped text goes to the console and to the file at level ALL, while the info
		// list receives the raw text.
		String infoText = GTimeSupport.getGlobalTime(text);
		if (_logService == null) {
			_originalSystemOut.println(infoText);
		}
		if (_logInfos) {
			_infoLog.add(text);
		}
		writeLogFile(infoText);
	}
	
	@Override
	public boolean isBugReportErrorWarningLoggingActive() {
		return _bugReportErrorWarningLoggingActive;
	}
	
	@Override
	public void setBugReportErrorWarningLoggingActive(boolean bugReportErrorWarningLoggingActive) {
		_bugReportErrorWarningLoggingActive = bugReportErrorWarningLoggingActive;
	}

	

		@Override
		public void enableLoggingByLogLevel(String logLevel) {
			// Logging is set to the defined log level.
			// Supported values for the system flag -DenableCreateBugReportOnOperationFailures: Exception/EXCEPTION, Error/ERROR, Warning/WARNING, All/ALL
				if (logLevel != null) {
					setBugReportErrorWarningLoggingActive(false);
					if (logLevel.equalsIgnoreCase(LogLevelEnum.EXCEPTION.toString())) {
						enableLogExceptions();
					} else if (logLevel.equalsIgnoreCase(LogLevelEnum.ERROR.toString())) {
						enableLogExceptions();
						enableLogErrors();
					} else if (logLevel.equalsIgnoreCase(LogLevelEnum.WARNING.toString()) ||  logLevel.equalsIgnoreCase(LogLevelEnum.ALL.toString()) ) {
						enableLogExceptions();
						enableLogErrors();
						enableLogFollowingWarnings();
					} else if (!_alreadyLoggedWrongFlagMessage) {
						Log.warning("The Log level is unknown or a wrong property is set for system flag -DenableCreateBugReportOnOperationFailures. value: {0} ", logLevel);
						_alreadyLoggedWrongFlagMessage=true;
					}
					
				}	
		
		}

		@Override
		public void disableLogExceptionsErrorsWarnings() {
			_logWarnings = false;
			_logErrors = false;
			_logException = false;
			_logInfos = false;
			_infoLog.clear();
			_warningLog.clear();
			_exceptionLog.clear();
			_errorLog.clear();		
	}
	
	
}
