package vellavex.log.progress;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Wraps a progress monitor and keeps track of the percentage worked by a main task.
 * It can hand out some child progress monitors that add the worked percentage to the main progress monitor.
 * The total of the child progresses can not be greater than 100%.
 */
public class ChildProgressMonitorManager implements IChildProgressMonitorManager {

   private final int _numberOfChildren;
   /**
    * One-based step number shown in the subtask text. Nothing keeps it at or below
    * _numberOfChildren.
    */
   private int _currentChildCounter = 1;
   private final SubMonitor _subMonitor;

   /**
    * Constructor for ChildProgressMonitorManager.
    *
    * @param monitor           the monitor where we want to add child tasks to.
    * @param numberOfChildren  the number of child tasks
    * @param taskName          the name of the main task.
    */
   public ChildProgressMonitorManager(IProgressMonitor monitor, final int numberOfChildren, final String taskName) {

      _numberOfChildren = numberOfChildren;
      // The main work is scaled to 100, so each child's ticks act as a percentage. The children's
      // ticks together should stay at or below 100.
      _subMonitor = SubMonitor.convert(monitor, taskName, 100);
   }

   /**
    * @see vellavex.log.progress.IChildProgressMonitorManager#getNextChildProgressmonitor(java.lang.String, int).
    */
   @Override
   public IChildProgressMonitor getNextChildProgressmonitor(String mainSubText, final int ticks) {
      return getNextChildProgressmonitor(mainSubText, mainSubText, ticks);
   }

   /**
    * @see vellavex.log.progress.IChildProgressMonitorManager#getNextChildProgressmonitor(java.lang.String,
    *      java.lang.String, int)
    */
   @Override
   public IChildProgressMonitor getNextChildProgressmonitor(String mainSubText, String childText, final int ticks) {

      IChildProgressMonitor childProgressMonitor = Progress.splitChildProgress(_subMonitor, ticks);
      childProgressMonitor.setTaskName(childText);

      // The counter is read before the increment below, so the first child shows step 1 of
      // _numberOfChildren.
      _subMonitor.subTask(Messages.getString("ChildProgressMonitorManager.stepText", _currentChildCounter, _numberOfChildren, mainSubText)); //$NON-NLS-1$

      _currentChildCounter++;
      return childProgressMonitor;
   }

   /**
    * @see vellavex.log.progress.IChildProgressMonitorManager#isCanceled().
    */
   @Override
   public boolean isCanceled() {
      return _subMonitor.isCanceled();
   }

   /**
    * @see vellavex.log.progress.IChildProgressMonitorManager#checkCanceled().
    */
   @Override
   public void checkCanceled() {
      _subMonitor.checkCanceled();
   }
}
