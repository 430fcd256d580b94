/*
 * Checks inside the OSGi framework that the OSGi dumps and the thread dumps reach an added message
 * listener as info lines. One RecordingListener is added before each test and removed after it,
 * and each check reads a copy of its entries. The entries are cleared between dumps so that
 * indexes count from the first line of the next dump. The first test covers component, bundle and
 * service dumps; the second dumps all threads while one thread waits on a latch, then dumps only
 * the current thread.
 */
package vellavex.log;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import vellavex.log.handler.IThrowableProcessor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * OSGiLogger's dumps and the thread dumps, read by a message listener inside Equinox.
 */
class DiagnosticsOsgiIT {

	final RecordingListener listener = new RecordingListener();

	@BeforeEach
	void addListener() {
		Log.addMessageListener(listener);
	}

	@AfterEach
	void removeListener() {
		Log.removeMessageListener(listener);
	}

	private List<String> messages() {
		return new ArrayList<>(listener.entries);
	}

	@Test
	void componentBundleAndServiceStates() {
		OsgiServices.get(IThrowableProcessor.class);
		OSGiLogger.dumpOSGiComponentStates();
		// The full component dump is the listener's second message; each named component must show
		// its description line, one more line, then a configuration whose state is Active or
		// Satisfied.
		String dump = messages().get(1);
		for (String component : new String[] { "LogImpl", "handler.ThrowableProcessor", "slf4j.SLF4JErrorHandler" }) {
			assertTrue(dump.matches("(?s).*\tComponent description:\tvellavex\\.log\\." + component
					+ "\n[^\n]*\n\t\tComponent configuration:\\d+\tstate:(Active|Satisfied)\t.*"), dump);
		}
		listener.entries.clear();
		// Restricted to ILog, the dump names LogImpl with its ILog service and leaves out the
		// SLF4J handler.
		OSGiLogger.dumpOSGiComponentStates(ILog.class);
		dump = messages().get(0);
		assertTrue(dump.contains("Component description:\tvellavex.log.LogImpl\n\t\tServices = {vellavex.log.ILog}"));
		assertFalse(dump.contains("SLF4JErrorHandler"));

		listener.entries.clear();
		OSGiLogger.dumpOSGiBundleStates();
		final long id = LogActivator.getDefault().getBundle().getBundleId();
		// A bundle line is the id, a tab, the state padded to a fixed width, then the symbolic
		// name with its version; this bundle's id comes from its activator.
		assertTrue(messages().contains("message: InfoText: " + id + "\tACTIVE      vellavex.log_1.0.0"), messages().toString());
		assertTrue(messages().contains("message: InfoText: 0\tACTIVE      org.eclipse.osgi_3.21.0.v20240717-2103"));

		listener.entries.clear();
		OSGiLogger.dumpServices();
		final List<String> services = messages();
		// Finds the first line naming the ILog service; the line right after it must name the
		// registering bundle together with its id.
		final int ilog = services.indexOf(services.stream().filter(m -> m.contains("{vellavex.log.ILog}")).findFirst().get());
		assertTrue(services.get(ilog + 1).startsWith("message: InfoText: Registered by vellavex.log_1.0.0 [" + id + "]"));
	}

	@Test
	void threadDumps() throws InterruptedException {
		final CountDownLatch release = new CountDownLatch(1);
		final Thread waiting = new Thread(() -> {
			try {
				release.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}, "dump-me");
		waiting.start();
		// Polls until the thread is blocked in await, so the dump is sure to catch it inside
		// CountDownLatch.await.
		while (waiting.getState() != Thread.State.WAITING) {
			Thread.sleep(10);
		}
		// A thread's header line is its toString, which is what ThreadDumper writes before the
		// frames.
		final String header = "message: InfoText: " + waiting;
		try {
			Log.dumpThreads();
		} finally {
			// Releasing and joining in finally leaves no test thread waiting, even if the dump
			// throws.
			release.countDown();
			waiting.join();
		}
		List<String> dump = messages();
		final int at = dump.indexOf(header);
		assertTrue(at >= 0);
		// Only the frame lines directly after the header belong to that thread; one of them must
		// be the latch's await.
		assertTrue(dump.subList(at + 1, dump.size()).stream().takeWhile(m -> m.startsWith("message: InfoText: \tat "))
				.anyMatch(m -> m.contains("java.util.concurrent.CountDownLatch.await(")));

		listener.entries.clear();
		Log.dumpCurrentThread();
		dump = messages();
		// The current-thread dump starts with this thread's header and includes a frame of this
		// test method.
		assertTrue(dump.get(0).equals("message: InfoText: " + Thread.currentThread()));
		assertTrue(dump.stream().anyMatch(m -> m.startsWith("message: InfoText: \tat vellavex.log.DiagnosticsOsgiIT.threadDumps(")));
	}
}
