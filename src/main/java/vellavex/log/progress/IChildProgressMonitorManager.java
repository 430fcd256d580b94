package vellavex.log.progress;

/**
 * Interface for a progress monitor manager that hands out progress monitors for
 * multiple sub tasks.
 */
public interface IChildProgressMonitorManager {

   /**
    * Returns the next child of the progress monitor manager with the given
    * amount of maximum counts.
    *
    * @param mainSubText    Text shown as main text inside the progress bar.
    * @param ticks          The maximum for this child task.
    * @return The next child.
    */
   IChildProgressMonitor getNextChildProgressmonitor(String mainSubText, int ticks);

   /**
    * Returns the next child of the progress monitor manager with the given
    * amount of maximum counts.
    *
    * @param mainSubText    Text shown as main text inside the progress bar.
    * @param childText      Text shown as additional subtext below the progress bar.
    * @param ticks          The maximum for this child task.
    *
    * @return The next child.
    */
   IChildProgressMonitor getNextChildProgressmonitor(String mainSubText, String childText, int ticks);

   /**
    * Returns whether cancel has been set.
    *
    * @return true if the operation has been cancelled.
    */
   boolean isCanceled();

   /**
    * Checks whether cancel has been set.
    *
    * @throws OperationCanceledException if the operation has been cancelled by
    *                                    the user.
    */
   void checkCanceled();
}
