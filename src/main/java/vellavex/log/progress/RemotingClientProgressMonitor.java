package vellavex.log.progress;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ProgressMonitorWrapper;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * A ProgressMonitor wrapper for progress support of remoting calls. Listeners can listen on the events fired.
 * If the wrapped monitor is itself (possibly inside a SubProgressMonitor) a RemotingClientProgressMonitor,
 * events are forwarded to it.
 */
public final class RemotingClientProgressMonitor extends ProgressMonitorWrapper {

   /**
    * addProgressListener keeps out null and duplicates; this class never removes a listener.
    */
   private List<IRemotingClientProgressListener> _listeners = new ArrayList<>();

   /**
    * @see ProgressMonitorWrapper#ProgressMonitorWrapper
    *
    * @param monitor the monitor to be wrapped
    */
   public RemotingClientProgressMonitor(IProgressMonitor monitor) {
      super(monitor);
   }

   /**
    * Adds given progress listener, unless it has been added already.
    *
    * @param listener added progress listener
    */
   public void addProgressListener(IRemotingClientProgressListener listener) {

      if (listener != null && !_listeners.contains(listener)) {
         _listeners.add(listener);
      }
   }

   /**
    * Fires an event forwarding it to all registered listeners. Needs to be called explicitly as it is not part of {@link IProgressMonitor} interface.
    * Will be forwarded to a wrapped RemotingClientProgressMonitor instead, if there is one.
    *
    * @param id
    *           event's type
    * @param data
    *           event's data
    */
   public void fireEvent(IRemotingClientProgressListener.Event id, Object data) {

      IProgressMonitor subMonitor = getWrappedProgressMonitor();

      // Only one SubProgressMonitor layer is looked through. With deeper nesting an inner
      // RemotingClientProgressMonitor stays hidden, and events go to this instance's listeners.
      if (subMonitor instanceof SubProgressMonitor) {
         subMonitor = ((SubProgressMonitor) subMonitor).getWrappedProgressMonitor();
      }

      // Forwarding replaces local delivery, so listeners on this outer wrapper receive nothing
      // when an inner one exists.
      if (subMonitor instanceof RemotingClientProgressMonitor) {
         ((RemotingClientProgressMonitor) subMonitor).fireEvent(id, data);
         return;
      }

      for (IRemotingClientProgressListener listener : _listeners) {
         listener.processEvent(id, data);
      }
   }

   /**
    * @see ProgressMonitorWrapper#hashCode
    */
   @Override
   public int hashCode() {
      // Hash and equality follow the wrapped monitor, so two wrappers around the same monitor are
      // equal and a hash set keeps only one of them.
      return this.getWrappedProgressMonitor().hashCode();
   }

   /**
    * Tells whether another object is a
    * {@link RemotingClientProgressMonitor} with the
    * same wrapped monitor
    *
    * @see ProgressMonitorWrapper#equals(Object)
    *
    * @param obj object to compare with
    * @return <code>true</code> if they are equal and <code>false</code> otherwise.
    */
   @Override
   public boolean equals(Object obj) {

      if (obj instanceof RemotingClientProgressMonitor) {
         return ((RemotingClientProgressMonitor) obj).getWrappedProgressMonitor().equals(this.getWrappedProgressMonitor());
      }

      // Objects of any other type fall back to the inherited equals.
      return super.equals(obj);
   }
}
