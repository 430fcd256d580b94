package vellavex.log;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * ErrorHandler without a workspace: the log goes to logs/ under the working directory, and a new
 * part is started when the month's latest part is over 100 MiB. Runs in a JVM of its own.
 */
class PlainFallbackTest {

	@Test
	void logsUnderTheWorkingDirectoryRollOverToTheNextPart() throws IOException {
		final String month = new SimpleDateFormat("yyyy_MM").format(new Date());
		final File logs = new File("logs");
		logs.mkdirs();
		for (final File old : logs.listFiles()) {
			old.delete();
		}
		final File full = new File(logs, "error_" + month + "_000.log");
		try (RandomAccessFile sparse = new RandomAccessFile(full, "rw")) {
			sparse.setLength(100L * 1024 * 1024 + 1);
		}

		Log.errorMessage("into the next part");

		final File next = new File(logs, "error_" + month + "_001.log");
		assertEquals(next.getAbsolutePath(), Log.getErrorHandler().getLogFilePath());
		assertEquals(Set.of(next), Set.copyOf(Log.getErrorHandler().getLatestErrorLogs(1, month)));
		assertEquals(Set.of(full, next), Set.copyOf(Log.getErrorHandler().getLatestErrorLogs(5)));
	}
}
