package vellavex.log.utility;

import vellavex.log.LogActivator;
import vellavex.log.progress.IRemotingClientProgressListener;
import vellavex.log.progress.Progress;
import vellavex.log.progress.RemotingClientProgressMonitor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IProgressMonitorWithBlocking;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ProgressMonitorWrapper;
import org.eclipse.core.runtime.Status;

public class RemotingProgressMonitorUtil {
	public static final String PROGRESS_MONITOR_REMOTING_CLIENT = "ProgressMonitor.RemotingClient";
	/**
	 * isNoLongerCancelableByUser recognises the "not cancelable" status by this code alone,
	 * whatever its severity or plugin id.
	 */
	private static final int CODE_PROGRESS_MONITOR_NOT_CANCELABLE = 3456;

	/**
	 * Sets the progress monitor to be canceled. This operation can be done on the server or the client side.
	 * If server and client communication is needed, set server to 'true'. In the other case set it to 'false',
	 * to avoid duplicated messages.
	 *
	 * @param monitor the progress monitor to be cancelled
	 * @param server informs the method, if it was executed on the server or client side
	 * @return true, if a remoting client progress monitor was found and the cancel event was fired on it
	 */
	public static boolean setCanceled(final IProgressMonitor monitor, final boolean server) {
		final RemotingClientProgressMonitor remotingClientProgressMonitor = getRemotingClientProgressMonitor(monitor);
		// The event type depends on the side: OPERATION_CANCELED on the server,
		// CLIENT_OPERATION_CANCELED on the client. The monitor itself is not cancelled here.
		if (remotingClientProgressMonitor != null && server) {
			remotingClientProgressMonitor.fireEvent(IRemotingClientProgressListener.Event.OPERATION_CANCELED, null);
			return true;
		}

		if (remotingClientProgressMonitor != null && !server) {
			remotingClientProgressMonitor.fireEvent(IRemotingClientProgressListener.Event.CLIENT_OPERATION_CANCELED, null);
			return true;
		}

		return false;
	}

	/**
	 * Returns the remoting client progress monitor out of the progress monitor hierarchie.
	 *
	 * @param monitor the progress monitor that will be examined
	 * @return the remoting client progress monitor of the received progress monitor instance,
	 * null if there is none
	 */
	public static RemotingClientProgressMonitor getRemotingClientProgressMonitor(final IProgressMonitor monitor) {
		IProgressMonitor currentmonitor = monitor;
		while (currentmonitor != null) {
			if (currentmonitor instanceof RemotingClientProgressMonitor) {
				return (RemotingClientProgressMonitor)currentmonitor;
			}

			// Unwraps only ProgressMonitorWrapper chains. The first monitor that is neither kind
			// ends the search with null.
			if (currentmonitor instanceof ProgressMonitorWrapper) {
				currentmonitor = ((ProgressMonitorWrapper) currentmonitor).getWrappedProgressMonitor();
			} else {
				return null;
			}
		}

		return null;
	}

	/**
	 * Sets the progress monitor to be not cancelable from the user.<br>
	 * In addition, as simple as it is, you can check the necessary precondition via the return value.
	 * @param monitor progress monitor to operation on
	 * @return true in case the monitor was operated on
	 */
	public static boolean setNotCancable(final IProgressMonitor monitor) {
    try {
			// Runs for every monitor, before any type check.
			Progress.setCancelable (false);

      // A blocking-capable monitor is handled only through setBlocked. No remoting event is fired
      // for it.
      if (monitor instanceof IProgressMonitorWithBlocking) {
        setNotCancelable ((IProgressMonitorWithBlocking) monitor);
        return true;
      }

		final RemotingClientProgressMonitor remotingClientProgressMonitor = getRemotingClientProgressMonitor(monitor);
		if (remotingClientProgressMonitor == null) {
			return false;
		}

	    remotingClientProgressMonitor.fireEvent(IRemotingClientProgressListener.Event.OPERATION_NOT_CANCELABLE, null);
    } finally {
      // Runs on every path, including the false return. A null monitor throws NullPointerException
      // here.
      monitor.setCanceled(false);
		}

		return true;
	}

    /**
     * Marks the monitor as no longer cancelable by the user by blocking it with a dedicated status code.
     * @param monitor
     */
    public static void setNotCancelable (final IProgressMonitorWithBlocking monitor) {
      // Severity OK and an empty message: only the code carries the meaning.
      final IStatus cancelStatus = new Status(IStatus.OK, LogActivator.PLUGIN_ID, CODE_PROGRESS_MONITOR_NOT_CANCELABLE, "", null); //$NON-NLS-1$
      monitor.setBlocked (cancelStatus);
    }

	/**
	 * reason must not be null.
	 */
	public static boolean isNoLongerCancelableByUser(final IStatus reason) {
		if (reason.getCode() == CODE_PROGRESS_MONITOR_NOT_CANCELABLE) {
			return true;
		}
		return false;
	}
}
