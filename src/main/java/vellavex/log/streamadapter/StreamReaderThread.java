/*
 * Background thread that copies an input stream into a named SLF4J logger, one info entry per line
 * decoded as UTF-8, until the stream reaches end of input.
 */
package vellavex.log.streamadapter;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class StreamReaderThread extends Thread {
  private static final Logger LOG = LoggerFactory.getLogger(StreamReaderThread.class);

  private final InputStream _inputStream;
  private final String _streamName;
  private final String _targetLoggerName;

  public StreamReaderThread(final InputStream inputStream, final String streamName, final String targetLoggerName) {
    _inputStream = inputStream;
    _streamName = streamName;
    _targetLoggerName = targetLoggerName;

    setName("Log4j adapter for " + streamName);
  }

  @Override
  public void run() {
    LOG.debug("Starting to redirect output of {} to Log4j", _streamName);
    final Logger logTarget = LoggerFactory.getLogger(_targetLoggerName);
    // Closing the scanner at the end of the block also closes the wrapped input stream.
    try (final Scanner scanner = new Scanner(_inputStream, StandardCharsets.UTF_8.displayName())) {
      // hasNextLine blocks until a full line or end of input is available, so the loop ends only
      // once the stream is closed or exhausted.
      while (scanner.hasNextLine()) {
        final String line = scanner.nextLine();
        logTarget.info(line);
      }
    }
    LOG.debug("Stopped redirecting output of {} to Log4j", _streamName);
  }
}
