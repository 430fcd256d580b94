/*
 * An empty marker interface that declares no methods.
 */
package vellavex.log.progress;

public interface IThreadsafeProgressMonitor  {
}
