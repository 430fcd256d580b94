/*
 * Checks named timers, averaged timing, and the global time and memory strings. A
 * RecordingListener is added just before the timed calls and removed just after them, so only
 * their messages are compared. Sleeps give each measured span a lower bound in milliseconds.
 */
package vellavex.log.time;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import vellavex.log.Log;
import vellavex.log.RecordingListener;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.List;

import org.junit.jupiter.api.Test;

class TimingTest {

	@Test
	void namedTimersAndTheirMessages() throws InterruptedException {
		final GTimeSupport timer = GTimeSupport.getTimer("load");
		assertSame(timer, GTimeSupport.getTimer("load"));
		// contains returns the registered timer or null. After delTimer, getTimer therefore
		// creates a new instance.
		assertSame(timer, GTimeSupport.contains("load"));
		GTimeSupport.delTimer("load");
		assertNull(GTimeSupport.contains("load"));
		assertNotSame(timer, GTimeSupport.getTimer("load"));

		final RecordingListener listener = new RecordingListener();
		Log.addMessageListener(listener);
		timer.startTime("loading");
		Thread.sleep(20);
		timer.endTime();
		Log.removeMessageListener(listener);
		// getDiff is at least the 20 ms slept. The expected message reads getDiff again, so the
		// text must carry that same value.
		assertTrue(timer.getDiff() >= 20);
		assertEquals(List.of("message: InfoText: loading ...",
				"message: InfoText: loading ready, time [in ms]: " + timer.getDiff()), listener.entries);
	}

	@Test
	void averageSkipsTheFirstSample() throws InterruptedException {
		final GAverageTimeSupport average = new GAverageTimeSupport(false, true);
		final long[] diffs = new long[3];
		for (int i = 0; i < 3; i++) {
			average.startTime("step");
			Thread.sleep(10 * (i + 1));
			average.endTime();
			diffs[i] = average.getDiff();
		}
		// The first sample is left out of the average. With sleeps of 10, 20 and 30 ms giving
		// diffs such as 11, 21 and 31, the expected value is (21 + 31) / 2 = 26.0.
		final double expected = (diffs[1] + diffs[2]) / 2.0;
		assertEquals(expected, average.getAverageTime());

		final GAverageTimeSupport warmUpOnly = new GAverageTimeSupport(false, true);
		warmUpOnly.startTime("warm-up");
		// A timer with only its first sample has nothing to average, so it reports 0ms with 0
		// samples.
		warmUpOnly.endTime();

		final RecordingListener listener = new RecordingListener();
		Log.addMessageListener(listener);
		average.logAverageTime();
		warmUpOnly.logAverageTime();
		Log.removeMessageListener(listener);
		// The average is printed with at most two decimals, so the expected text formats it with
		// the same pattern.
		assertEquals(List.of("message: InfoText: step took on average " + new DecimalFormat("#.##").format(expected)
				+ "ms (2 samples)", "message: InfoText: warm-up took on average 0ms (0 samples)"), listener.entries);
	}

	@Test
	void globalTimeMemoryAndTime() throws ParseException {
		GTimeSupport.start();
		final String line = GTimeSupport.getGlobalTime("text");
		// The line is expected to hold the date and time to milliseconds, then D and # counters of
		// at least six digits, then Heap and Meta figures, then the thread as name, priority and
		// group, and finally the text.
		assertTrue(line.matches("\\[\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} D\\d{6,} #\\d{6,} Heap:\\d+ \\d+ \\d+ Meta:\\d+\\] "
				+ "\"main,5,main\" text"), line);
		// Memory figures are formatted for the locale, so they are parsed with the default
		// NumberFormat before checking that they are positive.
		assertTrue(NumberFormat.getInstance().parse(LogMemory.getUsedMemory()).longValue() > 0);
		assertTrue(NumberFormat.getInstance().parse(LogMemory.getUsedMemory(true)).longValue() > 0);
		assertTrue(LogTime.getTime().matches("\\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));
	}
}
