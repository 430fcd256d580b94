package vellavex.log.progress;

import java.util.List;

import org.eclipse.core.runtime.SubMonitor;

/**
 * The methods of this API are used by the {@link Progress} API. It delegates from the {@link Progress} API to the currently
 * available progress implementation. If none is available, the {@link Progress} API falls back to {@link NullChildProgress}.
 *
 */
public interface IProgressContextManager {

   /**
    * API method for {@link Progress}.
    *
    * @see Progress#createChildProgress(long)
    */
   public IChildProgressMonitor createChildProgress(long delayInMs);

   /**
    * API method for {@link Progress}.
    *
    * @see Progress#splitChildProgress(org.eclipse.core.runtime.SubMonitor, int)
    */
   public IChildProgressMonitor splitChildProgress(SubMonitor parentProgressMonitor, int ticks);

   /**
    * API method for {@link Progress}.
    *
    * @see Progress#setDetailTablesHeader(String)
    */
   public void setDetailTablesHeader(String header);

   /**
    * API method for {@link Progress}.
    *
    * @see Progress#setDetailTableDescriptors(java.util.List)
    */
   public void setDetailTableDescriptors(final List<DetailTableDescriptor> tableDescriptors);

   /**
    * API method for {@link Progress}.
    *
    * @see Progress#unsetDetailTableDescriptors()
    */
   public void unsetDetailTableDescriptors();

   /**
    * API method for {@link Progress}.
    *
    * @see Progress#setCancelable(boolean)
    */
   public void setCancelable(boolean cancelable);

   /**
    * API method for {@link Progress}.
    *
    * @see Progress#setCanceled(boolean)
    */
   public void setCanceled(boolean value);

   /**
    * API method for {@link Progress}.
    *
    * @see Progress#isChildProgressDialogAvailable()
    */
   public boolean isChildProgressDialogAvailable();

}
