/*
 * Collects IThrowableHandler services that OSGi binds and unbinds dynamically. Throwables and
 * statuses are sent to every handler that accepts them, and the handlers' answers are combined
 * into one logging decision. Bind and unbind change a synchronized list, while each dispatch
 * iterates a snapshot copy, so handlers can come and go during a dispatch without disturbing the
 * loop. The result stays true unless some handler that handled the throwable returns false from
 * logThrowable.
 */
package vellavex.log.handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;

/**
 * A processor for errors and exceptions thrown in the code. Holds the
 * registered throwable handlers.
 */
@Component
public class ThrowableProcessor implements IThrowableProcessor {

   private List<IThrowableHandler> _throwableHandlers = Collections.synchronizedList(new ArrayList<>());

   @Override
   public boolean handleThrowable(Throwable exception) {

      boolean logThrowable = true;

      // Every accepting handler runs, even after another has declined logging. For example, if A
      // allows logging and B declines, both run and the result is false.
      for (final IThrowableHandler throwableHandler : getThrowableHandlersForIteration()) {
         if (throwableHandler.canHandleThrowable(exception)) {
            throwableHandler.handleThrowable(exception);
            if (!throwableHandler.logThrowable(exception)) {
               logThrowable = false;
            }
         }
      }

      return logThrowable;
   }

   @Override
   public boolean handleStatus(IStatus status) {

      boolean logThrowable = true;

      for (IThrowableHandler throwableHandler : getThrowableHandlersForIteration()) {

         // A handler that accepts the status gets handleStatus and has no say in logging. Only
         // when it rejects the status is the status's exception offered to it, and then its
         // logThrowable answer counts.
         if (throwableHandler.canHandleStatus(status)) {
            throwableHandler.handleStatus(status);
         }
         else if (throwableHandler.canHandleThrowable(status.getException())) {
            throwableHandler.handleThrowable(status.getException());

            if (!throwableHandler.logThrowable(status.getException())) {
               logThrowable = false;
            }

         }
      }

      return logThrowable;
   }

   private List<IThrowableHandler> getThrowableHandlersForIteration() {
      // The copy is taken under the list's own lock because iterating a synchronizedList is not
      // atomic.
      synchronized (_throwableHandlers) {
         return new ArrayList<>(_throwableHandlers);
      }
   }

   @Override
   public boolean isStatusHandled(IStatus status) {

      for (IThrowableHandler throwableHandler : getThrowableHandlersForIteration()) {
         if (throwableHandler.canHandleStatus(status)) {
            return true;
         }
      }

      return false;
   }

   @Override
   public boolean isThrowableHandled(Throwable throwable) {

      for (IThrowableHandler throwableHandler : getThrowableHandlersForIteration()) {
         if (throwableHandler.canHandleThrowable(throwable)) {
            return true;
         }
      }

      return false;
   }

   @Reference(cardinality = ReferenceCardinality.MULTIPLE, policy = ReferencePolicy.DYNAMIC)
   public void bindIThrowableHandler(IThrowableHandler throwableHandlers) {
      _throwableHandlers.add(throwableHandlers);
   }

   public void unbindIThrowableHandler(IThrowableHandler throwableHandlers) {
      _throwableHandlers.remove(throwableHandlers);
   }

}
