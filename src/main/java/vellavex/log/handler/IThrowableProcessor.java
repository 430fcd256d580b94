package vellavex.log.handler;

import org.eclipse.core.runtime.IStatus;

/**
 * Hands throwables and statuses to all registered IThrowableHandler instances. The handle methods
 * return a combined verdict on logging, while the is methods only ask whether some handler would
 * take the input and let none of them act.
 */
public interface IThrowableProcessor {

   /**
    * Passes the throwable to every registered {@link IThrowableHandler} that
    * can handle it.
    *
    * @param e
    *           The throwable.
    * @return True, if the throwable should be logged. False if a handler that
    *         handled it declined logging.
    */
   boolean handleThrowable(Throwable e);

   /**
    * Handles the status by using the registered {@link IThrowableHandler}.
    *
    * @param status
    *           The status. Must not be <code>null</code>.
    * @return True, if the throwable in the status should be logged. False if a
    *         handler that handled it declined logging.
    */
   boolean handleStatus(IStatus status);

   /**
    * Checks whether the given status can be handled by a registered handler.
    *
    * @param status
    *           The status to check.
    * @return True, if a registered handler can handle the status.
    */
   boolean isStatusHandled(IStatus status);

   /**
    * Checks whether the throwable can be handled by a registered handler.
    *
    * @param throwable
    *           The throwable which has happened.
    * @return <code>true</code>, if a registered handler can handle the throwable,
    *         <code>false</code> otherwise.
    */
   boolean isThrowableHandled(Throwable throwable);

}
