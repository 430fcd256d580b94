/*
 * Holds the shared key under which the remoting-client progress monitor is added and removed.
 */
package vellavex.log.progress;

public interface IProgressMonitorConstants {
	
	String PROGRESS_MONITOR_REMOTING_CLIENT = "ProgressMonitor.RemotingClient";
}
