package vellavex.log.handler;

import java.io.File;

/**
 * Contributed to the extension point "vellavex.log.logFileHandler"; gets the log file before the
 * first line is written to it.
 */
public interface ILogFileHandler {

	/**
	 * @param logFile the log file the error handler is about to write.
	 */
	void earlyLogFileHandling(File logFile);
}
