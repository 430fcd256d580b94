package vellavex.log;

import java.io.File;

import org.eclipse.core.runtime.IStatus;

/**
 * Interface for the component providing the location for the log file.
 */
public interface ILogFileLocationProvider {
	/**
	 * Get the path where to write the log file.
	 *
	 * @return file object to the specified path to log file.
	 */
	public File getLogFile();

	/**
	 * Get the path to where the log file directory is located.
	 *
	 * @return file object of the specified path of log file.
	 */
	public File getLogDir();

	/**
	 * Get the path of the private log file.
	 *
	 * @return file object of the specified path of private log file.
	 */
	public File getPrivateLogFile();

	/**
	 * Get the path to where the private log file directory is located.
	 *
	 * @return file object of the specified path of private log file directory.
	 */
	public File getPrivateLogDir();

	/**
	 * Get the status.
	 *
	 * @return status.
	 */
	public IStatus getStatus();
}
