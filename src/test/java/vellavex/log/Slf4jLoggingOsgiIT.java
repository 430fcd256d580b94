/*
 * Checks inside the OSGi framework that logging through SLF4JErrorHandler, as a calling bundle
 * does it, ends up in the file of SLF4J's simple logger. Messages logged while no log-file
 * location provider is set are kept in memory and replayed once one is handed in, so the first
 * test must hand in the provider before any other logging happens, and the later tests depend on
 * that provider's log directory. The later tests cover repeated messages and exception chains, the
 * in-memory lists kept by level, the order of older log files and entries bridged from the OSGi
 * LogService.
 */
package vellavex.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import vellavex.log.exception.GException;
import vellavex.log.handler.IErrorHandler;
import vellavex.log.slf4j.ILogLocationConsumer;
import vellavex.log.slf4j.SLF4JErrorHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.osgi.service.log.LogService;

/**
 * Logging through SLF4JErrorHandler inside Equinox, as a calling bundle does: the only test that
 * hands in the ILogFileLocationProvider, so it runs first within this class.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class Slf4jLoggingOsgiIT {

	/**
	 * Temporary directory created once; the provider resolves both its log file and its log
	 * directory against it.
	 */
	static Path logDir;
	static ILog log;
	static IErrorHandler handler;

	/** The caller's provider: error.log in a log directory of its own. */
	static final class Provider implements ILogFileLocationProvider {
		@Override
		public File getLogFile() {
			return logDir.resolve("error.log").toFile();
		}

		@Override
		public File getLogDir() {
			return logDir.toFile();
		}

		@Override
		public File getPrivateLogFile() {
			return null;
		}

		@Override
		public File getPrivateLogDir() {
			return null;
		}

		@Override
		public IStatus getStatus() {
			return Status.OK_STATUS;
		}
	}

	@BeforeAll
	static void services() throws IOException {
		logDir = Files.createTempDirectory("logdir");
		log = OsgiServices.get(ILog.class);
		// Log's handler in this framework, cast to SLF4JErrorHandler where a test needs its
		// internals.
		handler = Log.getErrorHandler();
	}

	/** What SLF4J's simple logger wrote (its logFile is set by test.bndrun). */
	static String slf4j() throws IOException {
		final Path file = Path.of(System.getProperty("org.slf4j.simpleLogger.logFile"));
		// Gives empty text until the simple logger has created its file, so checks made before any
		// output do not fail on a missing file.
		return Files.exists(file) ? Files.readString(file) : "";
	}

	@Test
	@Order(1)
	void keptInMemoryUntilAProviderIsHandedInThenReplayed() throws IOException {
		log.logInfo("before the provider {0}", 1);
		log.logWarning("warning before the provider");
		// While no provider is set, nothing is written to the SLF4J file.
		assertFalse(slf4j().contains("before the provider"));

		// Handing in the provider replays the kept messages, each prefixed with "REPLAY >>>>",
		// ahead of the next message.
		OsgiServices.get(ILogLocationConsumer.class).setNewLogFileLocationProvider(new Provider());
		log.logInfo("after the provider");

		final String written = slf4j();
		assertTrue(written.contains("INFO Global Logger - REPLAY >>>>InfoText: before the provider 1\n"), written);
		assertTrue(written.contains("WARN Global Logger - REPLAY >>>>WARN=>>  warning before the provider\n"));
		assertTrue(written.contains("INFO Global Logger - InfoText: after the provider\n"));
		// After the hand-over the handler reports the provider's file and directory.
		assertEquals(new Provider().getLogFile().getAbsolutePath(), handler.getLogFilePath());
		assertEquals(logDir.toFile(), handler.getLogFileDirectory());
	}

	@Test
	@Order(2)
	void repeatsAndExceptionChains() throws IOException {
		for (int i = 0; i < 3; i++) {
			log.logError("the same error");
		}
		final Exception inner = new IllegalStateException("inner");
		final GException middle = new GException("middle", inner);
		final GException outer = new GException("outer", middle);
		log.logException("a chain", outer);
		final Exception single = new IllegalArgumentException("single");
		log.logException("once", single);
		log.logException("twice", single);

		final List<String> lines = slf4j().lines().collect(Collectors.toList());
		final List<String> errors = lines.stream().filter(l -> l.contains("the same error")).collect(Collectors.toList());
		// Three equal errors give two lines, and the second one is marked repeated.
		assertEquals(2, errors.size(), errors.toString());
		// SLF4J writes its level and logger name first, then the error marker with the calling
		// method, file and line.
		assertTrue(errors.get(0).matches(".*ERROR Global Logger - ERRM=>> \\[at vellavex\\.log\\.Slf4jLoggingOsgiIT\\.repeatsAndExceptionChains\\(Slf4jLoggingOsgiIT\\.java:\\d+\\)\\] the same error"), errors.get(0));
		assertTrue(errors.get(1).endsWith(" the same error(the same error is repeated)"));
		final int middleAt = lines.indexOf("vellavex.log.exception.GException: middle");
		final int innerAt = lines.indexOf("java.lang.IllegalStateException: inner");
		final int outerAt = lines.indexOf("vellavex.log.exception.GException: outer");
		// The chain is printed with the middle exception first, then the inner one, then the outer
		// one.
		assertTrue(0 < middleAt && middleAt < innerAt && innerAt < outerAt, middleAt + " " + innerAt + " " + outerAt);
		// Logging the same exception object again prints a line pointing back instead of a second
		// trace.
		assertTrue(lines.stream().anyMatch(l -> l.endsWith(
				"The same exception occurs. Stacktrace see above. java.lang.IllegalArgumentException: single")));
	}

	@Test
	@Order(3)
	void inMemoryListsByLogLevel() throws InterruptedException {
		final RecordingListener listener = new RecordingListener();
		Log.addMessageListener(listener);
		// An unknown level name is reported to listeners once even though it is given twice; the
		// listener is there only to count that report.
		handler.enableLoggingByLogLevel("Nonsense");
		handler.enableLoggingByLogLevel("Nonsense");
		handler.enableLoggingByLogLevel("Warning");
		Log.removeMessageListener(listener);
		assertEquals(1, listener.entries.stream().filter(e -> e.contains("The Log level is unknown")).count());

		log.logInfo("info is not kept");
		log.logWarning("kept warning");
		log.logException("kept exception", null);
		// At Warning, info is not kept while warnings and exceptions are, and a logged exception
		// also adds an error entry ending in its message.
		assertTrue(handler.getInfoLog().isEmpty());
		assertEquals(List.of("WARN=>>  kept warning"), handler.getWarningLog());
		assertEquals(List.of("kept exception"), handler.getExceptionLog());
		assertTrue(handler.getErrorLog().get(0).endsWith(" kept exception"));

		// Errors of the calling thread only.
		Log.enableLogErrorsForThread();
		final Thread other = new Thread(() -> log.logError("error of another thread"));
		other.start();
		other.join();
		log.logError("error of this thread");
		// One entry only, so limiting collection to this thread also dropped the entries kept
		// before.
		assertEquals(1, handler.getErrorLog().size(), handler.getErrorLog().toString());
		assertTrue(handler.getErrorLog().get(0).endsWith(" error of this thread"));
	}

	@Test
	@Order(4)
	void latestErrorLogsOrderZippedLogsByMonthAndIndex() throws IOException {
		Files.createDirectories(logDir.resolve("old"));
		// Besides the current log, a copy in a subfolder and an unrelated file, four gzipped logs
		// whose names carry a year and month and then an index.
		for (String name : new String[] { "error.log", "old/error.log", "error.2026-11-10.log.gz",
				"error.2026-11-2.log.gz", "error.2025-12-3.log.gz", "error.2026-12-1.log.gz", "other.txt" }) {
			Files.writeString(logDir.resolve(name), name);
		}
		final List<String> newestMonthFirst = List.of("error.2026-12-1.log.gz", "error.2026-11-2.log.gz",
				"error.2026-11-10.log.gz", "error.2025-12-3.log.gz");
		final List<String> latest = relative(handler.getLatestErrorLogs(10));
		// Six of the seven files count as error logs, all but other.txt; the four gzipped ones
		// come last, newest month first and, within a month, index 2 before 10, so indexes compare
		// as numbers.
		assertEquals(6, latest.size(), latest.toString());
		assertEquals(newestMonthFirst, latest.subList(2, 6));
		// The count caps the result: asking for one gives one file.
		assertEquals(1, handler.getLatestErrorLogs(1).size());

		// The same whatever order the folder walk gives, here the reverse.
		final List<Path> walk;
		try (Stream<Path> files = Files.walk(logDir)) {
			walk = files.collect(Collectors.toList());
		}
		Collections.reverse(walk);
		final SLF4JErrorHandler slf4jHandler = (SLF4JErrorHandler) handler;
		// internalGetLatestErrorLogs takes the candidate paths as a stream, which lets the test
		// hand in its own order.
		assertEquals(newestMonthFirst, relative(slf4jHandler.internalGetLatestErrorLogs(10, walk.stream())).subList(2, 6));
	}

	/**
	 * Names relative to the log directory, so old/error.log keeps its folder in the name.
	 */
	private static List<String> relative(Collection<File> files) {
		final List<String> names = new ArrayList<>();
		for (File file : files) {
			names.add(logDir.relativize(file.toPath()).toString());
		}
		return names;
	}

	@Test
	@Order(5)
	void osgiLogEntriesOfWarnAndWorseReachSlf4j() throws Exception {
		final LogService logService = OsgiServices.get(LogService.class);
		// Info, warning and error entries go into the OSGi log under the logger name "bridge".
		logService.getLogger("bridge").info("bridged info");
		logService.getLogger("bridge").warn("bridged warning");
		logService.getLogger("bridge").error("bridged error", new IllegalArgumentException("bridged exception"));

		String written = slf4j();
		// Entries may reach the file after these calls return, so it is read again up to 50 times,
		// 100 ms apart, about five seconds, until the exception shows up.
		for (int i = 0; i < 50 && !written.contains("IllegalArgumentException: bridged exception"); i++) {
			Thread.sleep(100);
			written = slf4j();
		}
		// A warning from the OSGi log is written at SLF4J's ERROR level with its message and the
		// bundle's name, while the info entry is not passed on.
		assertTrue(written.contains("ERROR Global Logger - An Error has occurred in OSGi: bridged warning ; Bundle vellavex.log"), written);
		assertTrue(written.contains("An Error has occurred in OSGi: bridged error ; Bundle vellavex.log"));
		assertTrue(written.contains("\njava.lang.IllegalArgumentException: bridged exception\n"));
		assertFalse(written.contains("bridged info"));
	}
}
