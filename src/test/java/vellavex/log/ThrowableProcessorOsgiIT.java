/*
 * Registers two IThrowableHandler services and checks how the IThrowableProcessor service hands
 * throwables and statuses to them. Each Handler records every object it is given. The closing list
 * comparisons therefore show which handler received what, and in which order. The registrations
 * are undone in finally, so later tests in the same framework see no extra handlers.
 */
package vellavex.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import vellavex.log.handler.IThrowableHandler;
import vellavex.log.handler.IThrowableProcessor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.junit.jupiter.api.Test;
import org.osgi.framework.ServiceRegistration;

/**
 * ThrowableProcessor hands throwables and statuses to the IThrowableHandler services callers
 * register.
 */
class ThrowableProcessorOsgiIT {

	/** Takes throwables of one type, and statuses with one code. */
	static final class Handler implements IThrowableHandler {
		/**
		 * The throwable class claimed; subclasses match too, because the check uses isInstance.
		 */
		final Class<?> type;
		/**
		 * The status code claimed; a status matches only on an equal code.
		 */
		final int code;
		/**
		 * Returned unchanged from logThrowable; false means this handler asks that a throwable it
		 * claims is not logged.
		 */
		final boolean log;
		final List<Object> handled = new ArrayList<>();

		Handler(Class<?> type, int code, boolean log) {
			this.type = type;
			this.code = code;
			this.log = log;
		}

		@Override
		public boolean canHandleThrowable(Throwable throwable) {
			return type.isInstance(throwable);
		}

		@Override
		public void handleThrowable(Throwable throwable) {
			handled.add(throwable);
		}

		@Override
		public boolean logThrowable(Throwable throwable) {
			return log;
		}

		@Override
		public boolean canHandleStatus(IStatus status) {
			return status.getCode() == code;
		}

		@Override
		public void handleStatus(IStatus status) {
			handled.add(status);
		}
	}

	@Test
	void handlersGetWhatTheyClaimAndOneCanVetoLogging() {
		final Handler vetoing = new Handler(IllegalStateException.class, 1, false);
		final Handler logging = new Handler(RuntimeException.class, 2, true);
		final List<ServiceRegistration<IThrowableHandler>> registrations = List.of(
				OsgiServices.register(IThrowableHandler.class, vetoing),
				OsgiServices.register(IThrowableHandler.class, logging));
		try {
			final IThrowableProcessor processor = OsgiServices.get(IThrowableProcessor.class);
			final Exception illegalState = new IllegalStateException();
			final Exception illegalArgument = new IllegalArgumentException();
			// IllegalStateException matches both handlers, and false is expected because the
			// vetoing handler's flag is false. IllegalArgumentException matches only the logging
			// handler and gives true.
			assertFalse(processor.handleThrowable(illegalState));
			assertTrue(processor.handleThrowable(illegalArgument));
			assertTrue(processor.isThrowableHandled(illegalArgument));
			assertFalse(processor.isThrowableHandled(new Exception()));

			// Code 2 is claimed only by the logging handler, and the status wraps illegalState.
			// The result is expected to be false, as it was for illegalState alone.
			final IStatus claimed = new Status(IStatus.ERROR, LogActivator.PLUGIN_ID, 2, "claimed", illegalState);
			assertFalse(processor.handleStatus(claimed));
			assertTrue(processor.isStatusHandled(claimed));
			assertFalse(processor.isStatusHandled(new Status(IStatus.ERROR, LogActivator.PLUGIN_ID, 3, "other", null)));

			// The status's exception reached the vetoing handler as a throwable, while the logging
			// handler got the status itself. The is...Handled queries added nothing to either
			// list.
			assertEquals(List.of(illegalState, illegalState), vetoing.handled);
			assertEquals(List.of(illegalState, illegalArgument, claimed), logging.handled);
		} finally {
			registrations.forEach(ServiceRegistration::unregister);
		}
	}
}
