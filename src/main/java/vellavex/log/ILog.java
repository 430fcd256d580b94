package vellavex.log;

import vellavex.log.handler.IMessageListener;

import com.vector.annotations.obfuscation.Keep;
import com.vector.annotations.obfuscation.KeepPublicClassMembers;
import com.vector.annotations.publishedapi.ChangePolicy;
import com.vector.annotations.publishedapi.DomainType;
import com.vector.annotations.publishedapi.KeepSecretFromPublishedApi;
import com.vector.annotations.publishedapi.PublishedApi;
import com.vector.annotations.publishedapi.PublishedApiDomain;
import com.vector.annotations.publishedapi.PublishedMethod;

import org.eclipse.core.runtime.IStatus;

/**
 * This interface provides logging methods but does not implement an actual logger.
 */
@Keep
@KeepPublicClassMembers
@PublishedApi(ChangePolicy.ADDITIONS_ALLOWED)
@PublishedApiDomain(DomainType.AUTOMATION_IF)
public interface ILog {

	/**
	 * Write information to the log.
	 * 
	 * @param message
	 *		  The information message format to log
	 */
	@PublishedMethod
	void logInfo(String message, Object... objects);

	/**
	 * Write a warning message to the log.
	 * 
	 * @param message
	 *		  The information message format to log
	 * @param objects
	 *		  the object to format the message string (can be null)
	 */
	@PublishedMethod
	void logWarning(String message, Object... objects);

	/**
	 * Write an error message to the log.
	 * 
	 * @param message
	 *		  The information message format to log
	 * @param objects
	 *		  the object to format the message string (can be null)
	 */
	@PublishedMethod
	void logError(String message, Object... objects);
	
	/**
	 * Write an error message to the log.
	 * @param filterCallingClass
	 *      Indicates if the stacktrace should contain the calling Log class.
	 * @param message
	 *		  The information message format to log
	 * @param objects
	 *		  the object to format the message string (can be null)
	 */
	@PublishedMethod
	void logErrorWithStacktrace(boolean filterCallingClass, String message, Object... objects);
	
	/**
	 * Write a trace message into the log file.
	 * 
	 * @param message
	 *		  The text to log
	 * @param objects
	 *		  some arguments for the text into the message (optional)
	 */
	@PublishedMethod
	void trace(String message, Object... objects);

	/**
	 * Logs an Exception in the LogFile.
	 * 
	 * @param message
	 *		  A descriptive message for the Exception to log.
	 * @param exception
	 *		  The Exception to log
	 * @param objects
	 *		  the object to format the message string (can be null)
	 */
	@PublishedMethod
	void logException(String message, Throwable exception, Object... objects);

	/**
	 * Just write the message given into the log file.
	 * 
	 * @param message
	 *		  the text to log
	 * @param objects
	 *		  the object to format the message string (can be null)
	 */
	@PublishedMethod
	void writeToLog(String message, Object... objects);

	/**
	 * Logs the given status according to its severity.
	 * 
	 * @param status
	 *		  is the Status of the issue that occurred
	 */
	@PublishedMethod
	void log(IStatus status);

	/**
	 * Logs the given status according to its severity.
	 * 
	 * @param status
	 *		  is the Status of the issue that occurred
	 * @param indent
	 *		  the indentation for the logged status
	 */
	@PublishedMethod
	void log(IStatus status, String indent);

	/**
	 * Write stack trace for all running threads to the log file.
	 */
	@PublishedMethod
	void dumpThreads();

	/**
	 * Write stack trace for executing thread to the log file.
	 */
	@PublishedMethod
	void dumpCurrentThread();
	
	/**
	 * Not part of the published API, unlike the methods above, so the published change policy does
	 * not bind this pair.
	 */
	@KeepSecretFromPublishedApi
	void addMessageListener(IMessageListener messageListener);

	/**
	 * Pair each add with this call; the interface offers no other way to unregister a listener.
	 */
	@KeepSecretFromPublishedApi
	void removeMessageListener(IMessageListener messageListener);
}
