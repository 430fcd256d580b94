/*
 * Null-object manager that hands out detached no-op child monitors, never reports cancellation and
 * ignores cancel checks, so callers can use the manager API without a real progress monitor.
 */
package vellavex.log.progress;

/**
 * A null object pattern subclass for IChildProgressMonitorManager.
 *
 */
public class NullChildProgressMonitorManager implements IChildProgressMonitorManager {

   /**
    * @see vellavex.log.progress.IChildProgressMonitorManager#getNextChildProgressmonitor(java.lang.String, int).
    */
   @Override
   public IChildProgressMonitor getNextChildProgressmonitor(String mainSubText, int ticks) {
      return getNextChildProgressmonitor(mainSubText, mainSubText, ticks);
   }

   /**
    * @see vellavex.log.progress.IChildProgressMonitorManager#getNextChildProgressmonitor(java.lang.String,
    *      java.lang.String, int).
    */
   @Override
   public IChildProgressMonitor getNextChildProgressmonitor(String mainSubText, String childText, int ticks) {
      // Both texts and the ticks are ignored. Each call returns a new no-op monitor whose parent
      // is a fresh NullProgressMonitor, so work is recorded nowhere.
      return IChildProgressMonitor.newNullProgress();
   }

   @Override
   public boolean isCanceled() {
      return false;
   }

   @Override
   public void checkCanceled() {
      // does nothing
   }

}
