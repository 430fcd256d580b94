/*
 * Exercises the Progress facade, its child monitor managers and the remoting monitors inside
 * Equinox. The first test has no IProgressContextManager service registered: null child monitors
 * come back and step texts go to the caller's monitor. The second registers a provider and expects
 * each facade call to reach it in order. The third chains RemotingClientProgressMonitor instances
 * and checks which listeners hear the fired events. RecordingMonitor collects what the code under
 * test tells a caller's monitor, so the assertions can read it back.
 */
package vellavex.log.progress;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import vellavex.log.OsgiServices;
import vellavex.log.utility.RemotingProgressMonitorUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitorWithBlocking;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.junit.jupiter.api.Test;
import org.osgi.framework.ServiceRegistration;

/**
 * Progress, the child monitor managers and the remoting monitors inside Equinox, with and
 * without a caller's IProgressContextManager.
 */
class ProgressOsgiIT {

	/** A caller's monitor that records what it is told. */
	static final class RecordingMonitor extends NullProgressMonitor implements IProgressMonitorWithBlocking {
		/**
		 * Subtask names in call order.
		 */
		final List<String> subTasks = new ArrayList<>();
		/**
		 * Sum of the ticks passed to worked, in the root monitor's units.
		 */
		int worked;
		/**
		 * The last status given to setBlocked, or null after clearBlocked.
		 */
		IStatus blocked;

		@Override
		public void subTask(String name) {
			subTasks.add(name);
		}

		@Override
		public void worked(int work) {
			worked += work;
		}

		@Override
		public void setBlocked(IStatus reason) {
			blocked = reason;
		}

		@Override
		public void clearBlocked() {
			blocked = null;
		}
	}

	@Test
	void withoutAProviderNullMonitorsAndStepTexts() {
		// With no provider registered, a NullChildProgress is returned and no dialog is reported
		// as available.
		assertInstanceOf(NullChildProgress.class, Progress.createChildProgress(0));
		assertFalse(Progress.isChildProgressDialogAvailable());

		final RecordingMonitor root = new RecordingMonitor();
		final SubMonitor base = SubMonitor.convert(root, 100);
		try (IChildProgressMonitor child = Progress.splitChildProgress(base, 40)) {
			assertInstanceOf(NullChildProgress.class, child);
		}
		// SubMonitor.convert with 100 ticks begins the root with 1000 units, so the closed 40-tick
		// child accounts for 400. The 60 ticks of this split are not yet reported, which leaves
		// root.worked at 400.
		base.split(60);
		assertEquals(400, root.worked);
		root.setCanceled(true);
		// Cancelling the caller's monitor makes the converted child report cancelled as well.
		assertTrue(Progress.convertToChildProgress(root).isCanceled());

		final RecordingMonitor steps = new RecordingMonitor();
		final ChildProgressMonitorManager manager = new ChildProgressMonitorManager(steps, 2, "main");
		// Each step's subtask is the step name plus "(step n of total)". The child text given to
		// the second overload does not appear in the parent's subtasks.
		manager.getNextChildProgressmonitor("first", 30);
		manager.getNextChildProgressmonitor("second", "child text", 30);
		assertEquals(List.of("first (step 1 of 2)", "second (step 2 of 2)"), steps.subTasks);

		final RecordingMonitor equal = new RecordingMonitor();
		final ChildProgressMonitorManagerEqualSized equalSized = new ChildProgressMonitorManagerEqualSized(equal, 4, "main");
		for (int i = 0; i < 4; i++) {
			equalSized.getNextChildProgressmonitor("part");
		}
		assertEquals("part (step 4 of 4)", equal.subTasks.get(3));
		// The expected 750 is three steps of 250 each; the fourth step's share is not yet counted
		// when the loop ends.
		assertEquals(750, equal.worked);

		final NullChildProgressMonitorManager nullManager = new NullChildProgressMonitorManager();
		// Neither the null manager nor a child it hands out is ever cancelled.
		assertFalse(nullManager.isCanceled() || nullManager.getNextChildProgressmonitor("x", 10).isCanceled());
	}

	@Test
	void withAProviderEveryCallReachesIt() {
		final List<String> calls = new ArrayList<>();
		// A single shared monitor lets assertSame show that the facade returns the provider's
		// result unchanged.
		final IChildProgressMonitor monitor = IChildProgressMonitor.newNullProgress();
		final IProgressContextManager provider = new IProgressContextManager() {
			@Override
			public IChildProgressMonitor createChildProgress(long delayInMs) {
				calls.add("create " + delayInMs);
				return monitor;
			}

			@Override
			public IChildProgressMonitor splitChildProgress(SubMonitor parent, int ticks) {
				calls.add("split " + ticks);
				return monitor;
			}

			@Override
			public void setDetailTablesHeader(String header) {
				calls.add("header " + header);
			}

			@Override
			public void setDetailTableDescriptors(List<DetailTableDescriptor> tableDescriptors) {
				calls.add("tables " + tableDescriptors.size());
			}

			@Override
			public void unsetDetailTableDescriptors() {
				calls.add("unset");
			}

			@Override
			public void setCancelable(boolean cancelable) {
				calls.add("cancelable " + cancelable);
			}

			@Override
			public void setCanceled(boolean value) {
				calls.add("canceled " + value);
			}

			@Override
			public boolean isChildProgressDialogAvailable() {
				return true;
			}
		};
		final ServiceRegistration<IProgressContextManager> registration = OsgiServices
				.register(IProgressContextManager.class, provider);
		try {
			assertSame(monitor, Progress.createChildProgress(5));
			// SubMonitor.convert accepts a null monitor, so no real parent is needed to reach the
			// provider.
			assertSame(monitor, Progress.splitChildProgress(SubMonitor.convert(null, 10), 3));
			assertTrue(Progress.isChildProgressDialogAvailable());
			Progress.setDetailTablesHeader("details");
			Progress.setDetailTableDescriptors(List.of(new DetailTableDescriptor("rows:", List.of("a"), 5, List.of())));
			Progress.unsetDetailTableDescriptors();
			Progress.setCancelable(false);
			Progress.setCanceled(true);
			// The list must match the facade calls one for one and in the same order.
			assertEquals(List.of("create 5", "split 3", "header details", "tables 1", "unset", "cancelable false",
					"canceled true"), calls);
		} finally {
			// Unregistering in finally keeps the provider away from other tests, such as the one
			// that expects no dialog to be available.
			registration.unregister();
		}
	}

	@Test
	void remotingEventsAreForwardedToTheInnerMonitor() {
		final List<String> innerEvents = new ArrayList<>();
		final List<String> outerEvents = new ArrayList<>();
		// inner wraps a plain monitor and outer wraps inner, so events can be followed along the
		// chain.
		final RemotingClientProgressMonitor inner = new RemotingClientProgressMonitor(new NullProgressMonitor());
		inner.addProgressListener((event, data) -> innerEvents.add(event + " " + data));
		final RemotingClientProgressMonitor outer = new RemotingClientProgressMonitor(inner);
		outer.addProgressListener((event, data) -> outerEvents.add(event + " " + data));

		// An unchained monitor with no listeners: its event reaches neither list.
		new RemotingClientProgressMonitor(new NullProgressMonitor()).fireEvent(IRemotingClientProgressListener.Event.OPERATION_CANCELED, 0);
		inner.fireEvent(IRemotingClientProgressListener.Event.OPERATION_CANCELED, 1);
		// Firing on outer reaches inner's listener but never outer's own. The same holds through
		// the SubProgressMonitor wrapping inner on the next line.
		outer.fireEvent(IRemotingClientProgressListener.Event.OPERATION_CANCELED, 2);
		new RemotingClientProgressMonitor(new SubProgressMonitor(inner, 1)).fireEvent(IRemotingClientProgressListener.Event.OPERATION_CANCELED, 3);
		// The two calls on monitors that lead to inner return true and add the two events with
		// null data. A plain NullProgressMonitor gives false.
		assertTrue(RemotingProgressMonitorUtil.setCanceled(new SubProgressMonitor(inner, 1), true));
		assertTrue(RemotingProgressMonitorUtil.setCanceled(inner, false));
		assertFalse(RemotingProgressMonitorUtil.setCanceled(new NullProgressMonitor(), true));

		assertEquals(List.of("OPERATION_CANCELED 1", "OPERATION_CANCELED 2", "OPERATION_CANCELED 3",
				"OPERATION_CANCELED null", "CLIENT_OPERATION_CANCELED null"), innerEvents);
		assertTrue(outerEvents.isEmpty());

		final RecordingMonitor blocking = new RecordingMonitor();
		blocking.setCanceled(true);
		// setNotCancable sets a blocked status that isNoLongerCancelableByUser recognises, and it
		// clears the earlier cancel. The standard CANCEL_STATUS is not recognised.
		assertTrue(RemotingProgressMonitorUtil.setNotCancable(blocking));
		assertTrue(RemotingProgressMonitorUtil.isNoLongerCancelableByUser(blocking.blocked));
		assertFalse(blocking.isCanceled());
		assertFalse(RemotingProgressMonitorUtil.isNoLongerCancelableByUser(Status.CANCEL_STATUS));
	}
}
