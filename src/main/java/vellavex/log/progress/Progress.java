package vellavex.log.progress;

import vellavex.log.LogActivator;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

/**
 * API access to dialogs that show non-modal progress.
 *
 * These APIs are a proxy for the actual implementation.
 *  {@link IProgressContextManager}.
 * If no provider is available, the API acts as "null object" pattern that does not
 * perform any action.
 */
public class Progress {

   /**
    * One tracker for the whole class; a provider that appears or leaves at runtime is picked up
    * through it.
    */
   private static final ServiceTracker<IProgressContextManager, IProgressContextManager> _serviceTracker;

   static {
      // Runs when Progress is first loaded and needs the activator's bundle context at that point.
      BundleContext bundleContext = LogActivator.getDefault().getBundle().getBundleContext();
      _serviceTracker = new ServiceTracker<>(bundleContext, IProgressContextManager.class, null);
      // Opened once and never closed. getService returns the current provider or null, so every
      // method below checks for null on each call.
      _serviceTracker.open();
   }

   /**
    * Creates a new progress monitor for given delay.
    *
    * @param     delayInMs
    *            if < 0 indefinite progress is to be shown,
    *            zero means permanent progress monitor,<br>
    *            otherwise the progress will be shown initially
    *            and will be removed from the dialog if
    *            not finished before this amount of milliseconds.
    * @return the progress monitor to use
    */
   public static IChildProgressMonitor createChildProgress(long delayInMs) {

      // Looked up on every call because the provider can change between calls.
      IProgressContextManager provider = _serviceTracker.getService();
      // Without a provider the no-parent null monitor is returned, and it never reports
      // cancellation.
      return provider != null //
         ? provider.createChildProgress(delayInMs)
         : IChildProgressMonitor.newNullProgress();
   }

   /**
    * Convert progress monitor to proper child progress monitor type.
    *
    * @param monitor the progress monitor to convert
    * @return the wrapped progress monitor
    */
   public static IChildProgressMonitor convertToChildProgress(IProgressMonitor monitor) {
      // A monitor of one tick with that single tick split off gives the child the whole monitor.
      SubMonitor subProgress = SubMonitor.convert(monitor, 1);
      return splitChildProgress(subProgress, 1);
   }

   /**
    * Gets a progress monitor that may be shown in a progress dialog. Caller
    * must close the monitor, ideally via try-with-resources.
    *
    * @param baseMonitor not null the progress monitor
    * @param ticks the ticks of the base monitor used by the child
    * @return the non-null progress monitor instance to use
    */
   public static IChildProgressMonitor splitChildProgress(SubMonitor baseMonitor, int ticks) {
      IProgressContextManager provider = _serviceTracker.getService();
      // Without a provider, split(ticks) still consumes the ticks from baseMonitor, so the
      // parent's progress stays correct.
      return provider != null //
         ? provider.splitChildProgress(baseMonitor, ticks)
         : IChildProgressMonitor.newNullProgress(baseMonitor.split(ticks));
   }

   /**
    * @return true if child progress dialog is visible to user
    */
   public static boolean isChildProgressDialogAvailable() {

      IProgressContextManager provider = _serviceTracker.getService();
      // False whenever no provider is registered. The setters below are silently ignored in that
      // case.
      return (provider != null && provider.isChildProgressDialogAvailable());
   }

   /**
    * Sets the dialog header for detail tables.
    *
    * @param header The header text.
    */
   public static void setDetailTablesHeader(String header) {
      IProgressContextManager provider = _serviceTracker.getService();
      if (provider != null) {
         provider.setDetailTablesHeader(header);
      }
   }

   /**
    * Sets the detail tables descriptors.
    *
    * @param descriptors A set of descriptors for detail tables.
    */
   public static void setDetailTableDescriptors(List<DetailTableDescriptor> descriptors) {
      IProgressContextManager provider = _serviceTracker.getService();
      if (provider != null) {
         provider.setDetailTableDescriptors(descriptors);
      }
   }

   /**
    * Unsets the detail tables descriptors.
    */
   public static void unsetDetailTableDescriptors() {
      IProgressContextManager provider = _serviceTracker.getService();
      if (provider != null) {
         provider.unsetDetailTableDescriptors();
      }
   }

   /**
    * Sets whether the operation can be canceled.
    *
    * @param value true if the operation can be canceled.
    */
   public static void setCancelable(boolean value) {

      IProgressContextManager provider = _serviceTracker.getService();

      if (provider != null) {
         provider.setCancelable(value);
      }
   }

   /**
    * Sets the cancel flag.
    *
    * @param value The flag value; true for setting the cancel flag, false to reset it.
    */
   public static void setCanceled(boolean value) {

      IProgressContextManager provider = _serviceTracker.getService();

      if (provider != null) {
         provider.setCanceled(value);
      }
   }

}
