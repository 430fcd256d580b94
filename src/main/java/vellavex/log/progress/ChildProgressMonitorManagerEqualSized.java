package vellavex.log.progress;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Wraps a progress monitor and keeps track of the percentage worked by a main task.
 * It can hand out some child progress monitors that add the worked percentage to the main progress monitor.
 * Every child receives the same share of the total work.
 */
public class ChildProgressMonitorManagerEqualSized {

   IChildProgressMonitorManager _manager;
   int _ticksPerChild;

   /**
    * Constructor
    *
    * @param monitor          the monitor where we want to add child tasks to.
    * @param numberOfChildren the total number
    * @param taskName         the name of the main task.
    */
   public ChildProgressMonitorManagerEqualSized(IProgressMonitor monitor, int numberOfChildren, String taskName) {
      _manager = new ChildProgressMonitorManager(monitor, numberOfChildren, taskName);
      // Integer division: 3 children get 33 ticks each, and 1 of the 100 is never handed out. A
      // count of 0 throws ArithmeticException, and more than 100 children get 0 ticks each.
      _ticksPerChild = 100 / numberOfChildren;
   }

   /**
    * Simplified version of getNextChildProgressmonitor, than the main Text is shown additionally in the subText
    */
   public IChildProgressMonitor getNextChildProgressmonitor(String mainSubText) {
      return getNextChildProgressmonitor(mainSubText, mainSubText);
   }

   /**
    * This method triggers a new sub progress
    *
    * @param mainSubText in the next progress step, which is currently triggered
    * @param childText   for an additional subtext
    */
   public IChildProgressMonitor getNextChildProgressmonitor(String mainSubText, String childText) {
      return _manager.getNextChildProgressmonitor(mainSubText, childText, _ticksPerChild);
   }

}
