package vellavex.log.handler;

import java.io.File;
import java.io.PrintStream;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IStatus;

/**
 * Defines an interface for handling Errors caught in the system and logging into a file
 *
 */
public interface IErrorHandler {

   /**
    * Modification stamp of the current log file as a long; compare it only with other values from
    * this method.
    */
   long getLastModificationOfLogFile();

   /**
    * Getter and setter pair for one flag; this interface ties no other method to its value.
    */
   boolean isBugReportErrorWarningLoggingActive();

   void setBugReportErrorWarningLoggingActive(boolean bugReportErrorWarningLoggingActive);

   /**
    * Init the Error Handler
    * At the Initialization the outstream is connected with the Error log
    *
    * @param out not null the stream for the info Messages
    * @param err the stream for the error Messages
    */
   void init(PrintStream out, PrintStream err);

   /**
    * Creates the error log
    *
    */
   void createErrorLog();

   /**
    * Enables the Loggings for Info, Error, Exceptions and Warnings
    *
    */
   void enableLogInfos();

   /**
    * Enables the Loggings for Warnings, Exceptions and Errors
    */
   void enableLogFollowingWarnings();

   /**
    * Enables Error Logging
    *
    */
   void enableLogErrors();

   /**
    * Enables the Logging of Exceptions
    *
    */
   void enableLogExceptions();

   /**
    * Enables the Logging of Error for Threads and Processes
    *
    */
   void enableLogErrorsForThread();

   /**
    *
    * @param logOption must not be null enables Logging by the given log level
    */
   void enableLoggingByLogLevel(String logOption);

   /**
    * Resets Last Warning Message
    */
   void resetLastWarningMessage();

   /**
    * Resets the Last Message
    */
   void resetLastErrorMessage();

   /**
    *
    * @return List<String> list of Logged Info Messages
    */
   List<String> getInfoLog();

   /**
    *
    * @return List<String> list of Logged Warning Messages
    */
   List<String> getWarningLog();

   /**
    *
    * @return List<String> list of Logged Error Messages
    */
   List<String> getErrorLog();

   /**
    *
    * @return List<String> list of Logged Exception Messages
    */
   List<String> getExceptionLog();

   /**
    * Same query as the overload below, but without a path to filter by.
    */
   Collection<File> getLatestErrorLogs(int maximumNumberOfLogs);

   /**
    * Disables Logs of Errors and Exception
    */
   void disableLogExceptionsErrorsWarnings();

   /**
    * @return the path of the actual file for Logging
    */
   public String getLogFilePath();

   /**
    * @return the Status of the Error Handler
    */
   public IStatus getStatusErrorHandler();

   /**
    * @param message that should be log in a separate File
    */
   void writeLogFile(String message);

   /**
    * Writes the details of a throwable to the logfile
    *
    * @param throwable not null the throwable to write.
    */
   void writeThrowableToLogfile(Throwable throwable);

   /**
    *
    * @param maximumNumberOfLogs
    * @param path not null the path
    * @return the latest logs for a specific filter
    */
   Collection<File> getLatestErrorLogs(int maximumNumberOfLogs, String path);

   /**
    * Unlike infoText and warning, no null rule is stated for this message.
    */
   void trace(String message);

   /**
    *
    * @param message not null the message
    */
   void infoText(String message);

   /**
    *
    * @param message not null a warning message
    */
   void warning(String message);

   /**
    *
    * @param message
    *           not null a warning message
    * @param showNotification shall a notification popup be shown?
    *
    */
   void warning(String message, boolean showNotification);

   /**
    *
    * @param message not null the error to show
    */
   void errorMessage(String message);

   /**
    *
    * @param message not null the error to show
    * @param dialog
    *          shall a dialog be shown (true or false)
    */
   void errorMessage(String message, boolean dialog);

   /**
    *
    * @param dialog
    *          shall a dialog be shown
    * @param message not null the error
    * @param messageDetails
    *           not null the command string
    */
   void errorMessageWithStacktrace(boolean dialog, String message, String messageDetails);

   /**
    *
    * @param message with the information about the exception
    * @param exception the exception
    */
   void logException(String message, Throwable exception);

   /**
    * Directory counterpart of getLogFilePath.
    */
   File getLogFileDirectory();

   /**
    * Returns the private path of the log file.
    * @return The private path of the log file.
    */
   String getPrivateLogFilePath();

   /**
    * Directory counterpart of getPrivateLogFilePath, kept apart from getLogFileDirectory.
    */
   File getPrivateLogFileDirectory();

}
