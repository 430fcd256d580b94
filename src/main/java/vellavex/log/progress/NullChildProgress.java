package vellavex.log.progress;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * No-op child progress monitor.
 *
 * Ignores blocking status but passes through cancellation status and worked units to its parent progress monitor.
 *
 */
class NullChildProgress extends NullProgressMonitor implements IChildProgressMonitor {

   private final IProgressMonitor _parent;

   /**
    * @param parent the parent progress monitor not null
    */
   public NullChildProgress(IProgressMonitor parent) {
      this._parent = parent;
   }

   /**
    * Cancellation comes from the parent, so cancelling the parent also stops work that holds this
    * no-op child.
    */
   public @Override boolean isCanceled() {
      return _parent.isCanceled();
   }

   public @Override void setBlocked(IStatus reason) {
   }

   public @Override void clearBlocked() {
   }

   public @Override IChildProgressMonitor reportIO() {
      return this;
   }

   /**
    * Worked units go to the parent so its progress still advances; task names and done stay
    * no-ops.
    */
   public @Override void worked(int amount) {
      _parent.worked(amount);
   }

   public @Override void subTaskPattern(String subTaskPattern) {
   }

}
