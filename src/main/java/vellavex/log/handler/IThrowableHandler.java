package vellavex.log.handler;

import org.eclipse.core.runtime.IStatus;

/**
 * A service that takes throwables and statuses from the {@link IThrowableProcessor}.
 */
public interface IThrowableHandler {

	boolean canHandleThrowable(Throwable throwable);

	void handleThrowable(Throwable throwable);

	/**
	 * @return false if the handled throwable should not be logged.
	 */
	boolean logThrowable(Throwable throwable);

	boolean canHandleStatus(IStatus status);

	void handleStatus(IStatus status);
}
