/*
 * Wraps a caller's progress monitor in a remoting-client tracker and adds it to the shared
 * registry under one fixed key. unregisterMonitor removes by that same key rather than by monitor
 * instance, so it has to follow a registerMonitor call.
 */
package vellavex.log.progress;

import org.eclipse.core.runtime.IProgressMonitor;

public class ServerProgressMonitorService implements
		IServerProgressMonitorService {

	@Override
	public void registerMonitor(IProgressMonitor pMonitor, int pEstimatedWork, IRemotingClientProgressListener pProgressListener) {
		RemotingClientProgressMonitor tracker = new RemotingClientProgressMonitor(
				pMonitor);
		// A null listener is allowed and is simply not attached.
		if (pProgressListener != null) {
			tracker.addProgressListener(pProgressListener);
		}
		ProgressMonitorRegistry.getInstance().addProgressMonitor(tracker,
				IProgressMonitorConstants.PROGRESS_MONITOR_REMOTING_CLIENT,
				pEstimatedWork, false);
	}

	@Override
	public void unregisterMonitor() {
		ProgressMonitorRegistry.getInstance().removeProgressMonitor(
				IProgressMonitorConstants.PROGRESS_MONITOR_REMOTING_CLIENT);
	}
}
