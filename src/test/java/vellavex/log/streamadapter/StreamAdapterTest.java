package vellavex.log.streamadapter;

import static org.junit.jupiter.api.Assertions.assertTrue;

import vellavex.log.AuditLogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The stream adapter and the audit logger write to named SLF4J loggers (slf4j-simple into a
 * file). Runs in a JVM of its own, so SLF4J starts with this test's file.
 */
class StreamAdapterTest {

	@TempDir
	static Path dir;
	static Path slf4jFile;

	@BeforeAll
	static void slf4jIntoAFile() {
		slf4jFile = dir.resolve("slf4j.log");
		System.setProperty("org.slf4j.simpleLogger.logFile", slf4jFile.toString());
	}

	@Test
	void eachLineOfTheStreamGoesToTheNamedLogger() throws IOException {
		final ContinuousStreamToLog4jAdapter adapter = new ContinuousStreamToLog4jAdapter(
				new ByteArrayInputStream("first line\nsecond line\n".getBytes(StandardCharsets.UTF_8)), "process",
				"process.output");
		adapter.start();
		adapter.waitUntilStreamIsClosed();
		AuditLogger.getAuditLogger().info("audited");

		final String written = Files.readString(slf4jFile);
		assertTrue(written.contains("INFO process.output - first line\n"), written);
		assertTrue(written.contains("INFO process.output - second line\n"));
		assertTrue(written.contains("INFO AuditLogger - audited\n"));
	}
}
