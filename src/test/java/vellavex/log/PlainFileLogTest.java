/*
 * Runs Log outside OSGi, the way a program with the jar on its classpath would, and checks the
 * file log that ErrorHandler writes under the workspace. The static setup points the instance area
 * at a temporary workspace whose name holds a space, sends System.out and System.err into one
 * buffer, builds an extension registry holding this bundle's plugin.xml plus a log-file-handler
 * contribution, and then logs a first message, which fixes the log file. The tests run in the
 * declared order because they share that one file and the handler's collection switches, and the
 * last one closes the log.
 */
package vellavex.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import vellavex.log.handler.ErrorHandler;
import vellavex.log.handler.ILogFileHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.RegistryStrategy;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Log outside OSGi, as a program using the jar on its classpath: ErrorHandler writes the file log
 * in the workspace. Runs in a JVM of its own (Log picks its handler once).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PlainFileLogTest {

	/**
	 * JUnit fills this static field once for the whole class; the workspace is created inside it.
	 */
	@TempDir
	static Path temp;
	static Path workspace;
	static final ByteArrayOutputStream console = new ByteArrayOutputStream();
	/**
	 * Set once from the handler after the first message; every test reads this same file.
	 */
	static File logFile;

	/** Contributed to the extension point; keeps what it was handed. */
	public static class RecordingLogFileHandler implements ILogFileHandler {
		/**
		 * Static because the registry creates the handler from its class name, so the test can
		 * only read what it saw through the class.
		 */
		static File handedFile;
		static boolean hadContent;

		@Override
		public void earlyLogFileHandling(File file) {
			handedFile = file;
			// Taken at hand-over time, so the test can tell whether anything was written before
			// the extension saw the file.
			hadContent = file.exists() && file.length() > 0;
		}
	}

	@BeforeAll
	static void startWithWorkspaceAndRegistry() throws Exception {
		// Unencoded, as Eclipse's launcher sets it for -data "<temp>/my ws".
		workspace = Files.createDirectories(temp.resolve("my ws"));
		// Left unencoded with a raw space, so URI.create fails and WorkBenchWorkspaceHelper has to
		// resolve it through its URL fallback.
		System.setProperty("osgi.instance.area", "file:" + workspace + "/");
		// Both streams go to one buffer with autoflush, so the console checks see everything
		// printed so far.
		System.setOut(new PrintStream(console, true));
		System.setErr(new PrintStream(console, true));
		final Object token = new Object();
		// The registry is created with this token, and each addContribution below passes the same
		// token.
		final IExtensionRegistry registry = RegistryFactory.createRegistry(new RegistryStrategy(null, null), token, null);
		try (InputStream pluginXml = Log.class.getResourceAsStream("/plugin.xml")) {
			registry.addContribution(pluginXml, ContributorFactorySimple.createContributor(LogActivator.PLUGIN_ID),
					false, "plugin.xml", null, token);
		}
		final String extension = "<plugin><extension point=\"vellavex.log.logFileHandler\"><handler logFileHandlerClass=\""
				+ RecordingLogFileHandler.class.getName() + "\"/></extension></plugin>";
		registry.addContribution(new ByteArrayInputStream(extension.getBytes(StandardCharsets.UTF_8)),
				ContributorFactorySimple.createContributor("caller"), false, "caller", null, token);
		// Made the default registry before any logging, so the handler finds the contributed
		// extension when it opens its file.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);

		// The first log call makes Log pick and start its handler; only after it is the log file
		// path known.
		Log.printInfoText("first message");
		logFile = new File(Log.getErrorHandler().getLogFilePath());
	}

	private static String content() throws IOException {
		return Files.readString(logFile.toPath());
	}

	@Test
	@Order(1)
	void fileLogInTheWorkspaceGoesToTheExtensionsFirst() throws IOException {
		final String month = new SimpleDateFormat("yyyy_MM").format(new Date());
		// The file is logs/error_<year>_<month>_000.log under the workspace, which shows the
		// unencoded instance area resolved to the real folder.
		assertEquals(workspace.resolve("logs/error_" + month + "_000.log").toFile().getAbsoluteFile(), logFile);
		assertEquals(logFile, RecordingLogFileHandler.handedFile);
		// The extension got the file while it was still empty, before the banner was written.
		assertFalse(RecordingLogFileHandler.hadContent);
		assertTrue(content().startsWith("\n\n*********************************************\nerror messages of "));
	}

	@Test
	@Order(2)
	void linesWithTimeAndCallerAndTheSystemStreams() throws IOException {
		Log.printInfoText("info {0}", "one");
		Log.warning("a warning");
		Log.errorMessage("an error");
		Log.trace("a trace");
		System.out.println("to System.out");
		System.err.println("to System.err");

		final String content = content();
		// Each line starts with the time to the millisecond, two numbered fields marked D and #,
		// the heap, then the quoted thread name "main" with a number.
		final String time = "\\[\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} D\\d{6,} #\\d{6,} Heap:[^\\]]*\\] \"main,\\d+,main\" ";
		// Warning, error and trace lines also name the calling method, file and line in brackets;
		// info lines do not.
		final String caller = "\\[at vellavex\\.log\\.PlainFileLogTest\\.linesWithTimeAndCallerAndTheSystemStreams\\(PlainFileLogTest\\.java:\\d+\\)\\]";
		assertTrue(content.matches("(?s).*\n" + time + "InfoText: info one\n.*"), content);
		assertTrue(content.matches("(?s).*\n" + time + "WARNING NR\\d+=>>" + caller + " a warning\n.*"), content);
		assertTrue(content.matches("(?s).*\n" + time + "ERRM=>>" + caller + " an error\n.*"), content);
		assertTrue(content.matches("(?s).*\n" + time + "TRACE=>>" + caller + " a trace\n.*"), content);
		// Lines printed to the system streams land in the log file and still reach the console.
		assertTrue(content.contains("\nto System.out\n") && content.contains("\nto System.err\n"));
		final String onConsole = console.toString(StandardCharsets.UTF_8);
		assertTrue(onConsole.contains("to System.out") && onConsole.contains("to System.err")
				&& onConsole.contains("ERRM=>>"));
	}

	@Test
	@Order(3)
	void repeatsAreWrittenOnceMoreThenDropped() throws IOException {
		for (int i = 0; i < 3; i++) {
			Log.errorMessage("repeated error");
		}
		for (int i = 0; i < 3; i++) {
			Log.warning("repeated warning");
		}
		for (int i = 0; i < 2; i++) {
			Log.logException("repeated exception", new IllegalStateException("same trace"));
		}
		final String content = content();
		// Three equal errors give two lines, the first as is and the second marked repeated, and
		// the third is dropped; warnings behave the same way.
		assertEquals(2, count(content, "repeated error"));
		assertEquals(1, count(content, "repeated error(the same error is repeated)"));
		assertEquals(1, count(content, "repeated warning (the same warning is repeated ...)"));
		assertEquals(2, count(content, "repeated warning"));
		// The second identical exception prints no second trace, only a line pointing back to the
		// first.
		assertEquals(1, count(content, "java.lang.IllegalStateException: same trace\n\tat vellavex.log.PlainFileLogTest"));
		assertTrue(console.toString(StandardCharsets.UTF_8).contains("java.lang.IllegalStateException: same trace"));
		assertTrue(content.contains(
				"The same exception occurs. Stacktrace see above. java.lang.IllegalStateException: same trace"));
	}

	private static int count(String content, String text) {
		// Splitting with limit -1 keeps trailing empty parts, so parts minus one is the number of
		// hits: "a x b x" split on "x" gives three parts, two hits.
		return content.split(Pattern.quote(text), -1).length - 1;
	}

	@Test
	@Order(4)
	void collectedErrorsByThreadAndLevel() throws InterruptedException {
		// Once enabled, logged errors are also kept in memory and returned by getErrorLog.
		Log.enableLogErrors();
		Log.errorMessage("collected");
		assertEquals("collected", Log.getErrorLog().get(0));

		final ErrorHandler handler = (ErrorHandler) Log.getErrorHandler();
		handler.disableLogExceptionsErrorsWarnings();
		// Collection is turned off and then back on for this thread only, so the other thread's
		// error is not kept.
		Log.enableLogErrorsForThread();
		final Thread other = new Thread(() -> Log.errorMessage("from another thread"));
		other.start();
		other.join();
		Log.errorMessage("from this thread");
		assertEquals(List.of("from this thread"), Log.getErrorLog());

		// At level Error warnings are not kept but exceptions are, even with a null throwable;
		// switching to warning keeps warnings as well.
		handler.enableLoggingByLogLevel("Error");
		Log.warning("not collected");
		Log.logException("an exception", null);
		assertTrue(handler.getWarningLog().isEmpty());
		assertEquals(List.of("an exception"), handler.getExceptionLog());
		handler.enableLoggingByLogLevel("warning");
		Log.warning("collected warning");
		assertEquals(List.of("collected warning"), handler.getWarningLog());
	}

	@Test
	@Order(5)
	void closeLogFileRestoresTheStreams() throws IOException {
		// Closing the log puts back the streams Log found at start, and nothing logged afterwards
		// reaches the file.
		Log.closeLogFile();
		assertSame(Log.getOriginalSystemOut(), System.out);
		assertSame(Log.getOriginalSystemErr(), System.err);
		System.out.println("after closing");
		Log.errorMessage("after closing");
		assertFalse(content().contains("after closing"));
	}
}
