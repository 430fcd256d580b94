package vellavex.log.progress;

import java.util.Objects;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IProgressMonitorWithBlocking;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * A child progress monitor that can be closed, which finishes it.
 *
 */
public interface IChildProgressMonitor extends IProgressMonitorWithBlocking, AutoCloseable {

   public IChildProgressMonitor reportIO();
   public void subTaskPattern(String pattern);

   /**
    * Delegating to done lets try-with-resources finish the monitor even when the body throws.
    */
   @Override
   public default void close() {
      done();
   }

   public static IChildProgressMonitor newNullProgress(IProgressMonitor parent) {
      // A parent is required here. The no-argument form below uses a NullProgressMonitor, so its
      // cancellation reads false.
      return new NullChildProgress(Objects.requireNonNull(parent, "parent")); //$NON-NLS-1$
   }

   /**
    * Creates a new no-op monitor without a real parent.
    */
   public static IChildProgressMonitor newNullProgress() {
      return new NullChildProgress(new NullProgressMonitor());
   }

}
